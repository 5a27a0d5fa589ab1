/*
 * Pins down two helpers. parseIntentForNotification turns an intent into a map with the action, a
 * notification map and, when present, remote-input results, or returns null for an intent that is
 * not a notification. sendEvent emits through RCTDeviceEventEmitter, or only logs when there is no
 * React context. The map helper builds the expected values, so comparisons run against the plain
 * maps and lists that toHashMap returns.
 */
package com.elrirex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Takes keys and values in turn; an odd count throws on the missing value, and a repeated key
     * keeps its last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void remoteMessageKeepsItsDataLessTheExcludedKeys() {
        // An intent with google.message_id is read as a remote message: the id becomes
        // notificationId, and from, collapse_key, the sent time, the ttl and
        // _fbSourceApplicationHasBeenSet are left out of data.
        Intent intent = new Intent("OPEN_CALL").putExtra("google.message_id", "m-1")
                .putExtra("from", "sender").putExtra("collapse_key", "k").putExtra("google.sent_time", "1")
                .putExtra("google.ttl", "60").putExtra("_fbSourceApplicationHasBeenSet", "true")
                .putExtra("roomId", "r-1").putExtra("callerName", "Ann");

        assertEquals(map("action", "OPEN_CALL", "notification", map("notificationId", "m-1",
                        "data", map("roomId", "r-1", "callerName", "Ann"))),
                Utils.parseIntentForNotification(intent).toHashMap());
    }

    @Test
    public void localNotificationGivesAllExtrasAndRemoteInputResults() {
        // Any other intent with a notificationId is a local notification: every extra is copied,
        // arrays become lists and bundles become nested maps, and the RemoteInput results go under
        // results.
        Bundle nested = new Bundle();
        nested.putDouble("rate", 1.5);
        Intent intent = new Intent("REPLY").putExtra("notificationId", 7).putExtra("silent", true)
                .putExtra("tags", new String[]{"a", "b"}).putExtra("meta", nested);
        Bundle typed = new Bundle();
        typed.putString("reply", "on my way");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply").build()}, intent, typed);

        assertEquals(map("action", "REPLY",
                        "notification", map("notificationId", 7, "silent", true,
                                "tags", Arrays.asList("a", "b"), "meta", map("rate", 1.5)),
                        "results", map("reply", "on my way")),
                Utils.parseIntentForNotification(intent).toHashMap());

        // With no remote-input results, the results key is absent rather than empty.
        Intent plain = new Intent("REPLY").putExtra("notificationId", 8);
        assertEquals(map("action", "REPLY", "notification", map("notificationId", 8)),
                Utils.parseIntentForNotification(plain).toHashMap());
    }

    @Test
    public void otherIntentsGiveNull() {
        // Null in both cases: extras such as roomId alone do not make an intent a notification,
        // whereas the cases above carry a message id or a notificationId.
        assertNull(Utils.parseIntentForNotification(new Intent("VIEW")));
        assertNull(Utils.parseIntentForNotification(new Intent("VIEW").putExtra("roomId", "r-1")));
    }

    @Test
    public void sendEventReachesJavaScriptOrOnlyLogsWithoutContext() {
        Application app = RuntimeEnvironment.getApplication();
        ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        host.createReactContextInBackground();
        WritableMap params = com.facebook.react.bridge.Arguments.createMap();
        params.putString("roomId", "r-1");

        Utils.sendEvent(host.getCurrentReactContext(), "notificationOpened", params);

        // The event goes to emit on the RCTDeviceEventEmitter module, with the event name first
        // and the params converted to a plain map.
        CatalystInstance.Call call = host.getCurrentReactContext().getCatalystInstance().lastCall("emit");
        assertEquals("RCTDeviceEventEmitter", call.module);
        assertEquals(Arrays.asList("notificationOpened", map("roomId", "r-1")), call.args);

        // With a null context nothing is emitted, and the last log line under the UHUtils tag
        // reports the missing context.
        Utils.sendEvent(null, "notificationOpened", params);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UHUtils");
        assertTrue(logs.get(logs.size() - 1).msg.contains("Missing context"));
    }
}
