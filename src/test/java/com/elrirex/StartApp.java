/*
 * Walks once through the whole incoming-call flow and prints each step instead of asserting. The
 * host launches MainActivity with a video call, accepts it, and prints the navigateToVideoCall
 * call sent to JavaScript. Then, acting for JavaScript, it shows the publisher view and connects
 * to the demo room. Finally a second conference client joins, publishes, sends a message and
 * leaves, and every event emitted to JavaScript is printed. The output is for reading, though a
 * missing view, context or log line still throws.
 */
package com.elrirex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalCameraStreamParameters;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.ConnectionOptions;
import com.intel.webrtc.conference.PublishOptions;
import com.melmeno.intelwebrtc.RNIntelModule;
import com.melmeno.intelwebrtc.RNIntelPublisherViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * README's example: starts the app under Robolectric with an incoming call and plays the host's
 * and JavaScript's part, then a second room member's. Run by name only: {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns a callback that only prints success or failure, so none of the second client's steps
     * can stop the run.
     */
    private static <T> ActionCallback<T> logged(String what) {
        return new ActionCallback<T>() {
            public void onSuccess(T result) {
                System.out.println("bob: " + what + " done");
            }

            public void onFailure(WoogeenException e) {
                System.out.println("bob: " + what + " failed: " + e.getMessage());
            }
        };
    }

    @Test
    public void run() throws Exception {
        // The host: the user has granted camera and microphone, and a call comes in.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent call = new Intent(app, MainActivity.class).putExtra("callerName", "Alice").putExtra("callType", "VC")
                .putExtra("roomId", "demo").putExtra("callURL", "https://call/demo").putExtra("INCOMING_CALL_NOTIFICATION_ID", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, call).setup().get();
        // text casts without checking, so an id that is missing or not a TextView throws here
        // instead of printing.
        System.out.println("screen: " + text(activity, R.id.caller_name) + " - " + text(activity, R.id.callType));

        activity.findViewById(R.id.iv_btn_accept).performClick();
        // Idling the main looper lets the work queued by the accept click reach the catalyst
        // instance before the call is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ReactInstanceManager host = ((MainApplication) app).getReactNativeHost().getReactInstanceManager();
        ReactApplicationContext context = (ReactApplicationContext) host.getCurrentReactContext();
        CatalystInstance javaScript = context.getCatalystInstance();
        System.out.println("JavaScript got: " + javaScript.lastCall("navigateToVideoCall"));

        // JavaScript: renders the publisher view and connects.
        RNIntelPublisherViewManager publishers = (RNIntelPublisherViewManager) host.createViewManager("IntelPublisherView");
        // The publisher view becomes the activity's content, so it is already attached when
        // connect publishes the camera into it.
        activity.setContentView(publishers.createView(new ThemedReactContext(context, activity)));
        // The token joins room and user name with a colon, the form the conference tests use; only
        // resolve is given, and it prints its first argument.
        context.getNativeModule(RNIntelModule.class).connect("demo:alice",
                new PromiseImpl(args -> System.out.println("connect resolved " + args[0]), null));
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each
        // time, until the service logs; if it never does, get(0) below throws.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("RNIntelWoogeenService").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("log: " + ShadowLog.getLogsForTag("RNIntelWoogeenService").get(0).msg);

        // The second member of the room, another conference client in this process.
        ConferenceClient bob = new ConferenceClient(new ConferenceClientConfiguration());
        bob.join("demo:bob", new ConnectionOptions(), logged("join"));
        bob.publish(new LocalCameraStream(new LocalCameraStreamParameters(true, true, true)), new PublishOptions(), logged("publish"));
        bob.send("Hello Alice", logged("send"));
        bob.leave(logged("leave"));
        shadowOf(Looper.getMainLooper()).idle();
        // Every recorded emit call is an event delivered to JavaScript; printing them shows what
        // the second client's actions produced.
        for (CatalystInstance.Call event : javaScript.calls) {
            if (event.method.equals("emit")) {
                System.out.println("JavaScript event: " + event.args);
            }
        }
    }
}
