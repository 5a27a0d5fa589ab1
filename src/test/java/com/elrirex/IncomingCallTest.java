/*
 * Drives MainActivity under Robolectric with an incoming-call intent and checks the call screen
 * end to end. It covers the caller and call-type text, the looping ring, the permission request,
 * and what the accept, reject, back, notification-action and missed-call paths send to JavaScript.
 * Every ending path is expected to finish the call the same way, and assertCallEnded checks that.
 * JavaScript calls are read from the catalyst instance's recorded calls after the main looper is
 * idled.
 */
package com.elrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.facebook.react.bridge.CatalystInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private Application app;
    private NotificationManager notifications;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts as a fresh process: no ring player, no local broadcast receivers.
        clearSingleton(SoundPoolManager.class, "instance");
        // LocalBroadcastManager keeps its registered receivers in this static instance, so
        // clearing it stops receivers from an earlier test's activity from also getting the
        // missed-call broadcast.
        clearSingleton(LocalBroadcastManager.class, "mInstance");
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 7, the id every launch passes in INCOMING_CALL_NOTIFICATION_ID, so
        // the tests can check that the screen cancels the id it was given.
        notifications.notify(7, new Notification());
    }

    /**
     * Nulls a private static field by reflection; a wrong field name makes getDeclaredField throw,
     * failing setUp instead of silently keeping old state.
     */
    private static void clearSingleton(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void startCall(String callType) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("callerName", "Ann")
                .putExtra("callType", callType).putExtra("roomId", "room-1").putExtra("callURL", "https://call")
                .putExtra("isVoiceOnly", false).putExtra("INCOMING_CALL_NOTIFICATION_ID", 7);
        // setup runs the lifecycle through resume, so the fragment is added and the React host
        // resumed before any view is read; each call replaces the activity field.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void grantCameraAndMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private CatalystInstance.Call javaScriptCall(String method) {
        // Idling first runs work the screen posted to the main looper, so its JavaScript call is
        // recorded before lastCall looks it up by method name.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MainApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance().lastCall(method);
    }

    private SoundPoolManager ring() {
        return SoundPoolManager.getInstance(app);
    }

    /** Ringing stopped, the notification cancelled and the screen popped. */
    private void assertCallEnded() {
        assertFalse(ring().isRinging());
        assertNull(shadowOf(notifications).getNotification(7));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // A missing caller-name view shows the fragment's view was removed, not only its back
        // stack entry.
        assertNull(activity.findViewById(R.id.caller_name));
    }

    @Test
    public void showsTheCallerAndTheCallTypeAndRings() {
        grantCameraAndMicrophone();
        startCall("VC");
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.caller_name)).getText().toString());
        assertEquals("Incoming video call", ((TextView) activity.findViewById(R.id.callType)).getText().toString());
        assertTrue(ring().isRinging());
        // The ring was requested before the sample loaded; firing the load callback is what starts
        // playback through the listener.
        shadowOf(ring().soundPool).notifyResourceLoaded(R.raw.ring, true);
        assertTrue(shadowOf(ring().soundPool).wasResourcePlayed(R.raw.ring));

        // A second launch with callType AC shows the voice label, against the video label for VC.
        startCall("AC");
        assertEquals("Incoming voice call", ((TextView) activity.findViewById(R.id.callType)).getText().toString());
        // Back leaves the screen, and the ring stops with it.
        activity.onBackPressed();
        assertFalse(ring().isRinging());
    }

    @Test
    public void acceptOpensTheVideoCallWithTheCaller() {
        grantCameraAndMicrophone();
        startCall("VC");
        activity.findViewById(R.id.iv_btn_accept).performClick();

        CatalystInstance.Call call = javaScriptCall("navigateToVideoCall");
        assertEquals("VideoCall", call.module);
        Map<String, Object> caller = new HashMap<>();
        caller.put("callerName", "Ann");
        caller.put("callType", "VC");
        caller.put("roomId", "room-1");
        caller.put("callURL", "https://call");
        caller.put("isVoiceOnly", false);
        caller.put("INCOMING_CALL_NOTIFICATION_ID", 7);
        // The single argument is a map with one key, caller, holding every extra of the intent,
        // including the notification id and the voice-only flag.
        assertEquals(Arrays.asList(Map.of("caller", caller)), call.args);
        assertCallEnded();
    }

    @Test
    public void rejectTellsJavaScriptTheRoom() {
        grantCameraAndMicrophone();
        startCall("VC");
        activity.findViewById(R.id.iv_btn_reject).performClick();

        assertEquals(Arrays.asList(Map.of("roomId", "room-1")), javaScriptCall("rejectCall").args);
        assertCallEnded();
    }

    @Test
    public void cameraAndMicrophoneAreAskedForAndADenialRejects() {
        // Nothing is granted in this test, so the screen has to request camera and microphone
        // together, in that order.
        startCall("VC");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(request.requestedPermissions));

        // A grant for the camera but a denial for the microphone is enough to reject: a toast
        // names the missing permission, and the call ends as on reject.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to allow Microphone permission", ShadowToast.getTextOfLatestToast());
        assertNotNull(javaScriptCall("rejectCall"));
        assertCallEnded();
    }

    @Test
    public void notificationActionsAnswerOrReject() {
        grantCameraAndMicrophone();
        startCall("VC");
        // The answer and reject actions arrive as ordinary broadcasts that carry the notification
        // id.
        app.sendBroadcast(new Intent("com.elrirex.ANSWER_CALL").putExtra("INCOMING_CALL_NOTIFICATION_ID", 7));
        assertNotNull(javaScriptCall("navigateToVideoCall"));
        assertCallEnded();

        startCall("VC");
        // The second launch is answered with id 9, showing that the cancelled notification is the
        // one named in the broadcast and not only the one from the launch intent.
        notifications.notify(9, new Notification());
        app.sendBroadcast(new Intent("com.elrirex.REJECT_CALL").putExtra("INCOMING_CALL_NOTIFICATION_ID", 9));

        assertNotNull(javaScriptCall("rejectCall"));
        assertNull(shadowOf(notifications).getNotification(9));
        assertCallEnded();
    }

    @Test
    public void missedCallHangsUp() {
        grantCameraAndMicrophone();
        startCall("VC");
        // The missed-call signal comes through the local broadcast manager, not the system one,
        // and leads to navigateToChatPage with no arguments.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ElriRex.MISSED_CALL"));

        List<Object> args = javaScriptCall("navigateToChatPage").args;
        assertTrue(args.isEmpty());
        assertCallEnded();
    }
}
