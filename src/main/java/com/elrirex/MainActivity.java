/*
 * Starts building the shared React Native context as soon as the activity is created, and pushes
 * the incoming-call fragment onto a back stack when the launch intent carries a room id. On every
 * resume it hands itself to that same instance manager as the host. The cast in the getter means
 * it only works inside MainApplication.
 */
package com.elrirex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.ReactInstanceManager;

/**
 * Starts React Native and, when the intent carries an incoming call, shows its screen.
 */
public class MainActivity extends FragmentActivity {

    private ReactInstanceManager getReactInstanceManager() {
        return ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactInstanceManager().createReactContextInBackground();

        Intent intent = getIntent();
        // After a configuration change savedInstanceState is non-null and the fragment manager
        // restores the call fragment on its own, so skipping the add avoids a second copy.
        if (savedInstanceState == null && intent.hasExtra("roomId")) {
            UHFragment fragment = UHFragment.newInstance(intent.getStringExtra("callerName"),
                    intent.getStringExtra("callType"), intent.getStringExtra("roomId"),
                    intent.getStringExtra("callURL"), intent.getBooleanExtra("isVoiceOnly", false));
            // The notification id is added to the arguments after newInstance; it is 0 when the
            // extra is absent.
            fragment.getArguments().putInt("INCOMING_CALL_NOTIFICATION_ID",
                    intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack("IncomingCallFragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }
}
