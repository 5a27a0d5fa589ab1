/*
 * Shows an incoming-call screen inside a React Native host activity, filling the caller name and
 * call type from its arguments and starting the ringtone as soon as it is created. The user
 * answers or rejects with two image buttons, the same choices can arrive as
 * "com.elrirex.ANSWER_CALL" or "com.elrirex.REJECT_CALL" broadcasts, and a local
 * "ElriRex.MISSED_CALL" broadcast ends the screen. Each path stops the ringtone, cancels the
 * incoming-call notification, pops the "IncomingCallFragment" back-stack entry and then calls a
 * function of the JavaScript "VideoCall" module. A refused camera or microphone permission is
 * handled as a rejection.
 */
package com.elrirex;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UHFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this code.
     */
    private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Copied from the "callerName" argument in onCreateView; the other methods read the arguments
     * bundle directly instead.
     */
    protected String mCallerName;
    /**
     * Copied from "roomId", falling back to "" when the bundle has no such entry.
     */
    protected String mRoomId;
    /**
     * Listens on the LocalBroadcastManager for missed-call events; created and registered in
     * onCreate, unregistered in onDestroy.
     */
    private ElriRexBroadcastReceiver elriRexBroadcastReceiver;
    private SoundPoolManager soundPoolManager;
    private NotificationManager notificationManager;
    /**
     * Activity-level receiver for the answer and reject actions; created in registerActionReceiver
     * and removed in onDestroy.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * Requires the host activity's Application to implement ReactApplication, otherwise the cast
     * throws ClassCastException; it also needs the fragment to be attached, since getActivity() is
     * used.
     */
    private ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getActivity().getApplication()).getReactNativeHost();
    }

    private ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    /**
     * return root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.mCallerName = bundle.getString("callerName");
            this.mRoomId = bundle.getString("roomId", "");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.video_call_activity, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView reads getView(), which is set only after onCreateView has returned, so it runs
        // here rather than in onCreateView.
        initView();
        // The prompt comes after the buttons are wired; its outcome arrives later in
        // onRequestPermissionsResult.
        requestPermissions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no context, none of the setup runs and notificationManager, soundPoolManager and
        // both receivers stay null.
        if (getContext() != null) {
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Ringing starts at creation, before any view exists, so the phone rings while the
            // layout is still being inflated.
            soundPoolManager = SoundPoolManager.getInstance(getReactInstanceManager().getCurrentReactContext());
            soundPoolManager.playRinging();
            // While this screen is shown, the volume keys adjust the voice-call stream.
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            // The receiver must exist before registerReceiver hands it to the
            // LocalBroadcastManager.
            elriRexBroadcastReceiver = new ElriRexBroadcastReceiver();
            registerReceiver();
            registerActionReceiver();
        }
    }

    @Override
    public void onDestroy() {
        // Ringing is stopped here as well, so it ends whenever the screen is destroyed, even when
        // no answer, reject or missed-call path ran.
        soundPoolManager.stopRinging();
        getActivity().unregisterReceiver(actionReceiver);
        unregisterReceiver();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_btn_reject:
                rejectCall();
                break;
            case R.id.iv_btn_accept:
                answerCall();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // An empty result array means the prompt was interrupted, and then nothing is
                // done.
                if (grantResults.length > 0) {
                    // Each denied permission shows its own toast and calls rejectCall; for
                    // example, denying both camera and microphone shows two toasts and runs
                    // rejectCall twice.
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            case Manifest.permission.CAMERA:
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(getActivity(), "You need to allow Camera permission", Toast.LENGTH_LONG).show();
                                    rejectCall();
                                }
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(getActivity(), "You need to allow Microphone permission", Toast.LENGTH_LONG).show();
                                    rejectCall();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * POP_BACK_STACK_INCLUSIVE removes the named entry itself together with everything above it.
     */
    private void goBack() {
        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack("IncomingCallFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns true only when camera and microphone are both already granted; returns false when a
     * request had to be launched or there is no context.
     */
    private boolean requestPermissions() {
        // check permissions

        if(getContext() != null) {
            int camera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            int record_audio = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (camera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (record_audio != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                // Only the missing permissions are requested: with camera granted and microphone
                // not, the array is just [RECORD_AUDIO].
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The ringtone and notification are cleared before control passes to the JavaScript video-call
     * screen.
     */
    private void answerCall() {
        soundPoolManager.stopRinging();
        clearIncomingCallNotification();

        navigateToVideoCall();
    }

    private void rejectCall() {
        soundPoolManager.stopRinging();
        clearIncomingCallNotification();
        rejectCallJavascript();
    }

    /**
     * Runs for the missed-call broadcast; unlike rejectCall, it sends JavaScript to the chat page
     * and reports no rejection.
     */
    private void hangUp() {
        soundPoolManager.stopRinging();
        clearIncomingCallNotification();
        navigateToChatPage();
    }

    /**
     * The bundle keys written here are the ones read by initView, navigateToVideoCall and
     * rejectCallJavascript; isVoiceOnly is unboxed by putBoolean, so a null value throws
     * NullPointerException.
     */
    public static UHFragment newInstance(String caller, String callType, String roomId, String callURL, Boolean isVoiceOnly) {
        UHFragment uhFragment = new UHFragment();

        Bundle args = new Bundle();
        args.putString("callerName", caller);
        args.putString("callType", callType);
        args.putString("roomId", roomId);
        args.putString("callURL", callURL);
        args.putBoolean("isVoiceOnly", isVoiceOnly);

        uhFragment.setArguments(args);

        return uhFragment;
    }

    void navigateToChatPage() {
        WritableArray args = new WritableNativeArray();
        // The React context is reached through getActivity(), so the catalyst instance is fetched
        // before goBack pops this fragment.
        CatalystInstance catalystInstance = getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        goBack();
        // Called with an empty argument array; the JavaScript side receives no parameters.
        catalystInstance.callFunction("VideoCall", "navigateToChatPage", args);
    }

    void rejectCallJavascript() {
        CatalystInstance catalystInstance = getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        WritableArray args = new WritableNativeArray();
        WritableMap reactParams = new WritableNativeMap();
        // The room id is read from the arguments rather than mRoomId, so a missing key sends null
        // instead of "".
        reactParams.putString("roomId", getArguments().getString("roomId"));
        args.pushMap(reactParams);
        goBack();
        catalystInstance.callFunction("VideoCall", "rejectCall", args);
    }

    void navigateToVideoCall() {
        CatalystInstance catalystInstance = getReactInstanceManager().getCurrentReactContext().getCatalystInstance();

        WritableArray args = new WritableNativeArray();
        WritableMap reactParams = new WritableNativeMap();
        // The whole argument bundle (callerName, callType, roomId, callURL, isVoiceOnly) is
        // converted and nested under "caller".
        reactParams.putMap("caller", Arguments.makeNativeMap(getArguments()));
        args.pushMap(reactParams);
        goBack();
        catalystInstance.callFunction("VideoCall", "navigateToVideoCall", args);
    }

    private void clearIncomingCallNotification() {
        // When the arguments lack "INCOMING_CALL_NOTIFICATION_ID", notification id 0 is cancelled.
        notificationManager.cancel(getArguments() != null ? getArguments().getInt("INCOMING_CALL_NOTIFICATION_ID", 0) : 0);
    }

    private void initView() {
        // requireNonNull makes a missing root view fail at once instead of at the first
        // findViewById.
        TextView callerName = Objects.requireNonNull(getView()).findViewById(R.id.caller_name);
        callerName.setText(getArguments() != null ? getArguments().getString("callerName") : null);
        TextView callType = getView().findViewById(R.id.callType);
        String callTypeValue = getArguments() != null ? getArguments().getString("callType") : null;
        if (callTypeValue != null) {
            // Only "VC" shows the video text; any other value shows the voice text, and null
            // leaves the layout's own text.
            callType.setText(callTypeValue.equals("VC") ? "Incoming video call" : "Incoming voice call");
        }

        ImageView acceptButton = getView().findViewById(R.id.iv_btn_accept);
        acceptButton.setOnClickListener(this);
        ImageView rejectButton = getView().findViewById(R.id.iv_btn_reject);
        rejectButton.setOnClickListener(this);
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elrirex.ANSWER_CALL");
        intentFilter.addAction("com.elrirex.REJECT_CALL");

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.elrirex.ANSWER_CALL":
                        answerCall();
                        break;
                    case "com.elrirex.REJECT_CALL":
                        rejectCall();
                        break;
                    default:
                        break;
                }
                // Cancels the id carried by the broadcast itself (default 0), in addition to the
                // id from the arguments that answerCall or rejectCall has already cancelled.
                notificationManager.cancel(intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0));
            }
        };

        // Registered on the activity rather than locally, so onDestroy must unregister it from
        // getActivity().
        getActivity().registerReceiver(actionReceiver, intentFilter);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ElriRex.MISSED_CALL");

        // LocalBroadcastManager.getInstance keys its instance on the application context, so
        // registering and unregistering reach the same manager even through different React
        // contexts.
        LocalBroadcastManager.getInstance(getReactInstanceManager().getCurrentReactContext())
                .registerReceiver(elriRexBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getReactInstanceManager().getCurrentReactContext())
                .unregisterReceiver(elriRexBroadcastReceiver);
    }

    private class ElriRexBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check keeps hangUp from running for anything
            // else delivered here.
            if (intent.getAction().equals("ElriRex.MISSED_CALL")) {
                hangUp();
            }
        }
    }
}
