/*
 * Turns a notification-launched Intent into a React Native map shaped as {action, notification,
 * results?}, trying the remote-message layout first and falling back to the local-notification
 * layout, and sends named events to JavaScript through the device event emitter. Each parser
 * returns null when its marker extra is missing, so the combined result is null when an intent
 * carries neither "google.message_id" nor "notificationId".
 */
package com.elrirex.firebase;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Utils {

    private static final String TAG = "UHUtils";

    public static WritableMap parseIntentForNotification(Intent intent) {
        WritableMap remoteNotification = parseIntentForRemoteNotification(intent);
        // The remote check runs first, so an intent holding both markers is parsed as a remote
        // message.
        return remoteNotification == null ? parseIntentForLocalNotification(intent) : remoteNotification;
    }

    private static WritableMap parseIntentForLocalNotification(Intent intent) {
        if (intent.getExtras() == null || !intent.hasExtra("notificationId")) {
            return null;
        }
        // Every extra is copied unchanged into "notification", including "notificationId" itself.
        WritableMap notification = Arguments.makeNativeMap(intent.getExtras());
        WritableMap action = Arguments.createMap();
        action.putString("action", intent.getAction());
        action.putMap("notification", notification);
        // Text typed into a notification's inline reply is added under "results" only when the
        // intent carries any.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            action.putMap("results", Arguments.makeNativeMap(remoteInput));
        }
        return action;
    }

    private static WritableMap parseIntentForRemoteNotification(Intent intent) {
        if (intent.getExtras() == null || !intent.hasExtra("google.message_id")) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        WritableMap notificationJson = Arguments.createMap();
        WritableMap dataJson = Arguments.createMap();

        // Example: extras {google.message_id:"m1", from:"x", title:"Hi"} become
        // {notificationId:"m1", data:{title:"Hi"}}; the message id is renamed and transport keys
        // are dropped.
        for (String key : bundle.keySet()) {
            if (key.equals("google.message_id")) {
                notificationJson.putString("notificationId", bundle.getString(key));
            } else if (!key.equals("collapse_key")
                    && !key.equals("from")
                    && !key.equals("google.sent_time")
                    && !key.equals("google.ttl")
                    && !key.equals("_fbSourceApplicationHasBeenSet")) {
                // Values are read with getString, so an extra stored as another type is passed on
                // as null.
                dataJson.putString(key, bundle.getString(key));
            }
        }
        notificationJson.putMap("data", dataJson);

        WritableMap action = Arguments.createMap();
        action.putString("action", intent.getAction());
        action.putMap("notification", notificationJson);

        return action;
    }

    public static void sendEvent(ReactContext reactContext,
                                 String eventName,
                                 @Nullable Object params) {
        // With no React context the event is only logged and is not sent; params may be null.
        if(reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } else {
            Log.d(TAG, "Missing context - cannot send event!");
        }
    }
}
