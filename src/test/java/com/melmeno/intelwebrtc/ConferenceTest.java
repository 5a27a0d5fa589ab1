/*
 * Runs the WebRTC package's native module, view managers and session service against conference
 * clients in the same process. It checks connect, publish, subscribe, messaging, the events sent
 * to JavaScript, local media controls and disconnect. Each test resets the service singleton,
 * builds the React context and takes a fresh room name from a static counter, so clients from
 * earlier tests never share its room. The other member is a separate client whose observer records
 * what it saw in bobSaw, and asynchronous effects are awaited through waitFor, which idles the
 * main looper while polling.
 */
package com.melmeno.intelwebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;

import com.elrirex.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalCameraStreamParameters;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.ConnectionOptions;
import com.intel.webrtc.conference.PublishOptions;
import com.intel.webrtc.conference.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    /**
     * Static so it keeps counting across the tests in the class; the pre-increment in setUp makes
     * the first room room-1, then room-2 and so on.
     */
    private static int rooms;
    private String room;
    private ReactInstanceManager host;
    private ReactApplicationContext context;
    private RNIntelModule module;
    private RNIntelPublisherViewManager publishers;
    private RNIntelWoogeenService service;

    /** The other member of the room: a second client in this process, and what it was told. */
    private ConferenceClient bob;
    private User bobUser;
    /**
     * A CopyOnWriteArrayList iterator never throws ConcurrentModificationException, so contains
     * and frequency in waitFor can run while observer callbacks add entries.
     */
    private final List<String> bobSaw = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts as a fresh process, with a service of its own.
        Field instance = RNIntelWoogeenService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        host.createReactContextInBackground();
        context = (ReactApplicationContext) host.getCurrentReactContext();
        module = context.getNativeModule(RNIntelModule.class);
        publishers = (RNIntelPublisherViewManager) host.createViewManager("IntelPublisherView");
        service = RNIntelWoogeenService.getSessionManager();
        room = "room-" + (++rooms);
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper before each check so posted
     * callbacks run; the condition is always checked at least once, and past the deadline the
     * assertion fails with timed out.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static <T> ActionCallback<T> ok() {
        return ok(result -> {
        });
    }

    /**
     * Callbacks for the other members' calls: success hands the result on, and failure throws an
     * AssertionError from the callback.
     */
    private static <T> ActionCallback<T> ok(Consumer<T> then) {
        return new ActionCallback<T>() {
            @Override
            public void onSuccess(T result) {
                then.accept(result);
            }

            @Override
            public void onFailure(WoogeenException e) {
                throw new AssertionError(e);
            }
        };
    }

    private RNIntelPublisherView publisherView() {
        // The themed context wraps the React context with the React context itself as base, so
        // views are created without any activity.
        return publishers.createView(new ThemedReactContext(context, context));
    }

    private void aliceConnects() throws InterruptedException {
        // The promise is not observed; the join counts as done once the service reports a user.
        module.connect(room + ":alice", new PromiseImpl(null, null));
        waitFor(() -> service.getUser() != null);
    }

    private void bobJoins() {
        bob = new ConferenceClient(new ConferenceClientConfiguration());
        bob.addObserver(new ConferenceClient.ConferenceClientObserver() {
            public void onServerDisconnected() {
            }

            public void onStreamAdded(RemoteStream stream) {
                bobSaw.add("added:" + stream.getName());
            }

            public void onStreamRemoved(RemoteStream stream) {
                bobSaw.add("removed:" + stream.getName());
            }

            public void onStreamError(Stream stream, WoogeenException e) {
            }

            public void onUserJoined(User user) {
                bobSaw.add("joined:" + user.getName());
            }

            public void onUserLeft(User user) {
                bobSaw.add("left:" + user.getName());
            }

            public void onMessageReceived(String sender, String message, boolean isSystem) {
                bobSaw.add("message:" + sender + ":" + message);
            }
        });
        // The observer is added before join, so the join itself and everything after it is
        // recorded; bobUser is set when the join succeeds.
        bob.join(room + ":bob", new ConnectionOptions(), ConferenceTest.<User>ok(user -> bobUser = user));
    }

    private static void publishes(ConferenceClient member) {
        // Success is ignored, and a failure throws through ok().
        member.publish(new LocalCameraStream(new LocalCameraStreamParameters(true, true, true)), new PublishOptions(), ok());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (CatalystInstance.Call call : context.getCatalystInstance().calls) {
            if (call.method.equals("emit") && call.args.get(0).equals(name)) {
                events.add((Map<String, Object>) call.args.get(1));
            }
        }
        return events;
    }

    /**
     * Reads a private field of the EglRenderer held inside a SurfaceViewRenderer by reflection,
     * letting the tests see mirroring and whether the render thread was released.
     */
    private static Object eglRendererField(SurfaceViewRenderer view, String name) throws Exception {
        Field eglRenderer = SurfaceViewRenderer.class.getDeclaredField("eglRenderer");
        eglRenderer.setAccessible(true);
        Field field = EglRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(eglRenderer.get(view));
    }

    private static boolean mirrored(SurfaceViewRenderer view) throws Exception {
        return (Boolean) eglRendererField(view, "mirrorHorizontally");
    }

    @Test
    public void packageRegistersBothModulesAndBothViewManagers() {
        assertEquals("IntelWebRTC", module.getName());
        assertEquals("WoogeenActivityStarter", context.getNativeModule(WoogeenActivityStarterModule.class).getName());
        assertNotNull(publishers);
        assertNotNull(host.createViewManager("IntelSubscriberView"));
    }

    @Test
    public void connectPublishesTheCameraThroughThePublisherView() throws Exception {
        RNIntelPublisherView view = publisherView();
        bobJoins();
        List<Object> resolved = new ArrayList<>();
        // connect resolves true at once, before the join completes, which is why the join is
        // awaited afterwards through what the other member sees.
        module.connect(room + ":alice", new PromiseImpl(args -> resolved.add(args[0]), null));
        assertEquals(Collections.singletonList(true), resolved);

        waitFor(() -> bobSaw.contains("added:alice"));
        // The other member sees the join before the stream, so publishing follows joining.
        assertEquals("joined:alice", bobSaw.get(0));
        // The publisher view created before connect becomes the local stream's renderer.
        assertSame(view, service.getLocalStream().getRenderer());
        assertTrue(service.getLocalStream().isVideoEnabled());

        // A bad token fails the join, which releases the local media.
        module.connect("no-room", new PromiseImpl(null, null));
        // Besides the local stream, the failed join also clears the view manager's publisher view.
        waitFor(() -> service.getLocalStream() == null && publishers.getPublisherView() == null);
    }

    @Test
    public void publisherViewAttachedAfterTheJoinPublishes() throws Exception {
        bobJoins();
        aliceConnects();
        RNIntelPublisherView view = publisherView();
        // Here the view is created and attached to an activity only after the join, and attaching
        // it is what starts publishing, the reverse of the order in the previous test.
        Robolectric.buildActivity(MainActivity.class).setup().get().setContentView(view);

        waitFor(() -> bobSaw.contains("added:alice"));
        assertSame(view, service.getLocalStream().getRenderer());
    }

    @Test
    public void conferenceEventsReachJavaScript() throws Exception {
        publisherView();
        aliceConnects();
        // Her own stream has come back from the room.
        waitFor(() -> ShadowLog.getLogsForTag("RNIntelWoogeenService").stream().anyMatch(log -> log.msg.contains("succeed")));
        bobJoins();
        publishes(bob);
        bob.send("hello", ok());
        // Read at once with no waitFor: in this environment the join and publish have already been
        // delivered, and the map is keyed by the publisher's user id.
        RemoteStream bobStream = service.getSubscribedStreams().get(bobUser.getId());
        // The stream error is injected by calling the service's observer method directly.
        service.onStreamError(bobStream, new WoogeenException("lost"));
        bob.leave(ok());

        // Users are sent as id and name, streams as id plus the publishing user's id, and a
        // message sent to no particular member as sender id, text and broadcast true.
        assertEquals(Map.of("id", bobUser.getId(), "name", "bob"), events("OnUserJoined").get(0));
        assertEquals(Collections.singletonList(Map.of("id", bobStream.getId(), "remoteUserId", bobUser.getId())),
                events("OnStreamAdded"));
        assertEquals(Map.of("sender", bobUser.getId(), "message", "hello", "broadcast", true),
                events("OnMessageReceived").get(0));
        assertEquals(Map.of("id", bobStream.getId(), "name", "bob"), events("OnStreamError").get(0));
        assertEquals(Map.of("id", bobStream.getId(), "remoteUserId", bobUser.getId()), events("OnStreamRemoved").get(0));
        assertEquals(Map.of("id", bobUser.getId(), "name", "bob"), events("OnUserLeft").get(0));

        service.onServerDisconnected();
        assertEquals(1, events("OnServerDisconnected").size());
        assertTrue(service.getSubscribedStreams().isEmpty());
    }

    @Test
    public void subscriberViewRendersTheMembersStreamUntilItIsRemoved() throws Exception {
        aliceConnects();
        bobJoins();
        publishes(bob);
        ConferenceClient carol = new ConferenceClient(new ConferenceClientConfiguration());
        carol.join(room + ":carol", new ConnectionOptions(), ok());
        publishes(carol);
        // The second OnStreamAdded belongs to the third client, which published after the other
        // member; its remoteUserId keys the subscribed streams.
        String carolId = (String) events("OnStreamAdded").get(1).get("remoteUserId");
        RemoteStream carolStream = service.getSubscribedStreams().get(carolId);
        RNIntelSubscriberViewManager subscribers = (RNIntelSubscriberViewManager) host.createViewManager("IntelSubscriberView");
        RNIntelSubscriberView view = subscribers.createView(new ThemedReactContext(context, context));
        // A new streamId takes the place of the one shown before, whose subscription ends.
        subscribers.setStreamId(view, carolId);
        subscribers.setStreamId(view, bobUser.getId());
        // The z-index prop is a Boolean, and null, which comes when React removes the prop, leaves
        // the surface not on top.
        subscribers.setViewZIndex(view, true);

        RemoteStream stream = service.getSubscribedStreams().get(bobUser.getId());
        // The view's first child is the surface that becomes the subscribed stream's renderer.
        assertSame(view.getChildAt(0), stream.getRenderer());
        assertNull(carolStream.getRenderer());
        assertTrue(((SurfaceView) view.getChildAt(0)).isZOrderedOnTop());
        subscribers.setViewZIndex(view, null);
        assertFalse(((SurfaceView) view.getChildAt(0)).isZOrderedOnTop());

        bob.leave(ok());
        // Once the member leaves, its stream drops out of the map and the stream's renderer is
        // cleared.
        waitFor(() -> !service.getSubscribedStreams().containsKey(bobUser.getId()));
        assertNull(stream.getRenderer());

        // React Native drops an unmounted view: its subscription ends and its renderer is released.
        RNIntelSubscriberView dropped = subscribers.createView(new ThemedReactContext(context, context));
        subscribers.setStreamId(dropped, carolId);
        subscribers.onDropViewInstance(dropped);
        assertNull(carolStream.getRenderer());
        // A null eglThread in the dropped view's surface shows that its renderer was released, not
        // just detached.
        assertNull(eglRendererField((SurfaceViewRenderer) dropped.getChildAt(0), "eglThread"));
    }

    @Test
    public void sendMessageReachesTheOtherMember() throws Exception {
        aliceConnects();
        bobJoins();
        // sendMessage takes no promise; arrival is checked by the sender id the other member
        // records, which is the service user's id.
        module.sendMessage("hi");
        waitFor(() -> bobSaw.contains("message:" + service.getUser().getId() + ":hi"));
    }

    @Test
    public void localMediaFollowsTheModuleAndTheViewProps() throws Exception {
        RNIntelPublisherView view = publisherView();
        // Voice-only is set before connect, so the local stream is created with video off.
        publishers.setVoiceOnly(view, true);
        aliceConnects();
        waitFor(() -> service.getLocalStream() != null);
        LocalCameraStream stream = service.getLocalStream();
        assertFalse(stream.isVideoEnabled());

        // The module's pause and the view's mute prop act on the same stream, so mute false
        // re-enables audio that the module paused.
        module.pauseLocalAudio();
        assertFalse(stream.isAudioEnabled());
        publishers.setMute(view, false);
        assertTrue(stream.isAudioEnabled());
        publishers.setMute(view, true);
        assertFalse(stream.isAudioEnabled());
        // A prop that React removes comes as null, and takes its default.
        publishers.setMute(view, null);
        assertTrue(stream.isAudioEnabled());

        // Pausing video also detaches the view as renderer; setVideo with null takes the default,
        // enabling video and reattaching the view.
        module.pauseLocalVideo();
        assertNull(stream.getRenderer());
        publishers.setVideo(view, null);
        assertTrue(stream.isVideoEnabled());
        assertSame(view, stream.getRenderer());
        publishers.setVoiceOnly(view, null);

        // getCameraType is static, so the camera choice is process-wide; from the default front
        // camera switchCamera selects the back one, unmirrored, and setCamera 1 returns to the
        // front camera, drawn mirrored.
        module.switchCamera();
        assertEquals(LocalCameraStreamParameters.CameraType.BACK, LocalCameraStream.getCameraType());
        assertFalse(mirrored(view));
        publishers.setCamera(view, 1);
        assertEquals(LocalCameraStreamParameters.CameraType.FRONT, LocalCameraStream.getCameraType());
        assertTrue(mirrored(view));
    }

    @Test
    public void disconnectLeavesAndReleasesOrRejects() throws Exception {
        publisherView();
        aliceConnects();
        bobJoins();
        waitFor(() -> service.getLocalStream() != null);
        List<String> outcomes = new CopyOnWriteArrayList<>();
        // One promise reused for both disconnects, recording each outcome with its first argument,
        // so the list grows by one per call.
        PromiseImpl promise = new PromiseImpl(args -> outcomes.add("resolved " + args[0]), args -> outcomes.add("rejected " + args[0]));

        module.disconnect(promise);
        waitFor(() -> outcomes.size() == 1);
        assertEquals("resolved true", outcomes.get(0));
        assertTrue(bobSaw.contains("left:alice"));
        assertNull(service.getLocalStream());
        assertNull(publishers.getPublisherView());

        // A second disconnect with no session left is rejected.
        module.disconnect(promise);
        waitFor(() -> outcomes.size() == 2);
        assertTrue(outcomes.get(1).startsWith("rejected"));

        // The other member joined after the first connect and so saw no join then; the reconnect
        // is its first joined:alice, and disconnectAll produces the second left:alice.
        module.connect(room + ":alice", new PromiseImpl(null, null));
        waitFor(() -> Collections.frequency(bobSaw, "joined:alice") == 1);
        module.disconnectAll();
        waitFor(() -> Collections.frequency(bobSaw, "left:alice") == 2);
    }

    @Test
    public void activityNameIsGivenOnlyWithAnActivity() {
        WoogeenActivityStarterModule starter = context.getNativeModule(WoogeenActivityStarterModule.class);
        List<Object> names = new ArrayList<>();
        // With no activity yet the callback is never invoked at all, rather than given null.
        starter.getActivityName(args -> names.add(args[0]));
        assertTrue(names.isEmpty());

        // Once an activity is set up, the name given is the activity's simple class name.
        Robolectric.buildActivity(MainActivity.class).setup();
        starter.getActivityName(args -> names.add(args[0]));
        assertEquals(Collections.singletonList("MainActivity"), names);
    }
}
