/*
 * Provides the bridged module "WoogeenActivityStarter", which passes the simple class name of the
 * current Android activity to a JavaScript callback.
 */
package com.melmeno.intelwebrtc;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class WoogeenActivityStarterModule extends ReactContextBaseJavaModule {

    public WoogeenActivityStarterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    void getActivityName(@Nonnull Callback callback) {
        Activity currActivity = getCurrentActivity();
        // With no current activity the callback is never invoked, so JavaScript receives no
        // answer.
        if (currActivity != null) {
            callback.invoke(currActivity.getClass().getSimpleName());
        }
    }

    @Override
    public String getName() {
        return "WoogeenActivityStarter";
    }

}
