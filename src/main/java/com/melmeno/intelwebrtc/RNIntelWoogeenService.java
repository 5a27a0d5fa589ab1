/*
 * Holds the process-wide conference session shared by the module and the views: the conference
 * client, the local camera stream, remote camera streams keyed by remote user id, and the EGL base
 * that every renderer draws with. Network steps use the base-class helpers join, publish, send,
 * unSubscribe and leave. Each is deferred into an Observable that runs on a single-thread executor
 * and reports back on the main thread. connect builds a fresh client, joins, stores the user and
 * publishes. disconnect leaves, stops observing, and releases the local stream and publisher view.
 * Conference callbacks keep the stream map current and are forwarded to JavaScript as events named
 * by Events.
 */
package com.melmeno.intelwebrtc;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.ClientContext;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalCameraStreamParameters;
import com.intel.webrtc.base.RemoteCameraStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.base.WoogeenIllegalArgumentException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferenceClientConfiguration;
import com.intel.webrtc.conference.ConnectionOptions;
import com.intel.webrtc.conference.User;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;

public class RNIntelWoogeenService extends WoogeenBase implements ConferenceClient.ConferenceClientObserver {

    /**
     * The single instance for the process, created by the first initSessionManager call.
     */
    private static RNIntelWoogeenService instance;

    private User user;
    private final ReactApplicationContext reactContext;
    /**
     * Keyed by remote user id, so a second camera stream from the same user replaces the first
     * one's entry.
     */
    private ConcurrentHashMap<String, RemoteStream> subscribedStreams = new ConcurrentHashMap<>();
    /**
     * The stream a subscriber view subscribed most recently; onStreamRemoved unsubscribes it when
     * the server removes it.
     */
    private RemoteStream currentRemoteStream;
    /**
     * Every Observable chain here subscribes on this executor, so join, publish, send, unsubscribe
     * and leave run one at a time in the order they were queued.
     */
    private ExecutorService mExecutorService;
    private ConferenceClient mRoom;
    private boolean isVoiceOnly = false;
    private LocalCameraStream localStream;
    /**
     * Neither field is assigned in this class, so connect passes null for both.
     */
    private SSLContext sslContext = null;
    private HostnameVerifier hostnameVerifier = null;
    private EglBase rootEglBase;

    /**
     * Set by the module once the package has created the view managers. Publishing, pausing video,
     * switching camera and cleanup all reach the publisher view through it.
     */
    private RNIntelPublisherViewManager publisherViewManager;

    private static final String TAG = "RNIntelWoogeenService";

    private RNIntelWoogeenService(ReactApplicationContext context) {
        this.reactContext = context;
        initConferenceClient();
    }

    /**
     * Only the first call's context is kept; later calls, including the ones from
     * getSessionManager, return the existing instance.
     */
    static RNIntelWoogeenService initSessionManager(ReactApplicationContext context) {
        if (instance == null) {
            instance = new RNIntelWoogeenService(context);
        }
        return instance;
    }

    public ConferenceClient getRoom() {
        return mRoom;
    }

    public User getUser() {
        return user;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    static RNIntelWoogeenService getSessionManager() {
        return initSessionManager(null);
    }

    public ConcurrentHashMap<String, RemoteStream> getSubscribedStreams() {
        return subscribedStreams;
    }

    public LocalCameraStream getLocalStream() {
        return localStream;
    }

    /**
     * Closes and drops the local stream so the next publish builds a new one. It also releases the
     * publisher view's renderer, and the manager then forgets that view.
     */
    private void clear() {
        if (localStream != null) {
            localStream.close();
            localStream = null;
        }
        if (publisherViewManager.getPublisherView() != null) {
            publisherViewManager.getPublisherView().release();
            publisherViewManager.clear();
        }
    }

    /**
     * Also run by every connect, giving a fresh client and a fresh single-thread executor each
     * time; the previous executor ends once its queued work is done. EGL is created only once.
     */
    private void initConferenceClient() {

        // Renderers take their context from this shared base, so it is kept across clients.
        if (rootEglBase == null) {
            initEgl();
        }

        ConferenceClientConfiguration conf = new ConferenceClientConfiguration();
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        try {
            // The list is empty, so the client is configured with no ICE servers; a failure here
            // is only logged.
            conf.setIceServers(iceServers);
        } catch (WoogeenException e) {
            e.printStackTrace();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        mExecutorService = Executors.newSingleThreadExecutor();
        mRoom = new ConferenceClient(conf);
        mRoom.addObserver(this);
    }

    private void initEgl() {
        rootEglBase = EglBase.create();
        ClientContext.setApplicationContext(reactContext.getApplicationContext());
        // Both hardware acceleration arguments get the same root EGL context that the renderers
        // use.
        ClientContext.setVideoHardwareAccelerationOptions(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());
    }

    /**
     * Readies the publisher renderer with the shared EGL context; SurfaceViewRenderer takes that
     * only on the main thread, so it is posted there.
     */
    private void initVideoStreamsViews() {
        RNIntelPublisherView publisherView = publisherViewManager.getPublisherView();
        if (publisherView != null)
            AndroidSchedulers.mainThread().scheduleDirect(() -> publisherView.init(rootEglBase.getEglBaseContext(), null));
    }

    @SuppressLint("CheckResult")
    protected void connect(String token) {
        ConnectionOptions connOpts = new ConnectionOptions();
        connOpts.setSslContext(sslContext);
        connOpts.setHostnameVerifier(hostnameVerifier);

        initConferenceClient();

        // The join runs on the new executor. Once it returns a user, it chains straight into
        // publishing, so a failure in either step reaches the same error handler.
        Observable.defer(() -> join(mRoom, token, connOpts))
                .flatMap(user -> {
                    // Stored before publishing, so a publisher view attached later finds a user
                    // and publishes by itself.
                    this.user = user;
                    return publishLocalStream();
                })
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.d(TAG, "Join to conference succeed");
                }, error -> {
                    Log.e(TAG, "Join to conference failed: " + error.getMessage());
                    // Any failure in joining or publishing drops the local stream and releases the
                    // publisher view.
                    clear();
                });
    }

    /**
     * Creates the local camera stream, attaches it to the publisher view and publishes it; runs on
     * the executor thread once joined.
     */
    private Observable<Boolean> publishLocalStream() throws WoogeenException {
        initVideoStreamsViews();
        LocalCameraStreamParameters parameters = new LocalCameraStreamParameters(!isVoiceOnly, true, true);
        LocalCameraStreamParameters.setResolution(640, 480);
        LocalCameraStreamParameters.setCameraId(1);
        if (publisherViewManager.getPublisherView() != null) {
            localStream = new LocalCameraStream(parameters);
            localStream.attach(publisherViewManager.getPublisherView());
            // Mirroring is on when camera list entry 1, the same index passed to setCameraId, is a
            // front camera.
            publisherViewManager.getPublisherView().setMirror(LocalCameraStreamParameters.getCameraList()[1] == LocalCameraStreamParameters.CameraType.FRONT);
        }
        return publish(mRoom, localStream);
    }

    @SuppressLint("CheckResult")
    protected void sendMessage(String msg) {
        Observable.defer(() -> send(mRoom, msg))
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.d(TAG, "Message sent: " + msg);
                }, error -> {
                    Log.e(TAG, "Sending message failed: " + error.getMessage());
                });
    }

    @SuppressLint("CheckResult")
    void unSubscribe(RemoteStream stream) {
        // Queued behind any pending network step; onStreamRemoved calls this for the current
        // remote stream.
        Observable.defer(() -> unSubscribe(mRoom, stream, subscribedStreams))
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.d(TAG, "Unsubscribe success");
                }, error -> {
                    Log.e(TAG, "Unsubscribe failed: " + error.getMessage());
                });
    }

    void pauseLocalAudio() {
        if (localStream != null) {
            localStream.disableAudio();
        }
    }

    void playLocalAudio() {
        if (localStream != null) {
            localStream.enableAudio();
        }
    }

    void pauseLocalVideo() {
        if (localStream != null) {
            localStream.disableVideo();
            // Besides disabling video, the stream is detached and the last frame cleared, so the
            // preview shows no stale image.
            localStream.detach();
            publisherViewManager.getPublisherView().cleanFrame();
        }
    }

    void playLocalVideo() {
        if (localStream != null) {
            localStream.enableVideo();
            try {
                // Reattaches the stream that pauseLocalVideo detached; an illegal argument is only
                // logged.
                localStream.attach(publisherViewManager.getPublisherView());
            } catch (WoogeenIllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    void switchCamera() {
        if (localStream == null) {
            return;
        }
        LocalCameraStream.switchCamera(new ActionCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isFront) {
                Log.d(TAG, "Switch Camera success - isFront: " + isFront);
                // The callback reports whether the new camera faces front, and the preview is
                // mirrored only in that case.
                publisherViewManager.getPublisherView().setMirror(isFront);
            }

            @Override
            public void onFailure(WoogeenException error) {
                Log.d(TAG, "Switch Camera failed");
                error.printStackTrace();
            }
        });
    }

    @SuppressLint("CheckResult")
    void disconnect(Promise promise) {
        Observable.defer(() ->
                leave(mRoom))
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // Observer removal and cleanup happen only after a successful leave;
                            // on failure the promise is rejected with the message and the session
                            // is left as it was.
                            mRoom.removeObserver(this);
                            clear();
                            promise.resolve(result);
                        }, error -> {
                            promise.reject(error.getMessage());
                        }
                );
    }

    void enableVoiceOnly() {
        isVoiceOnly = true;
    }

    void disableVoiceOnly() {
        isVoiceOnly = false;
    }

    public void setPublisherViewManager(RNIntelPublisherViewManager publisherViewManager) {
        this.publisherViewManager = publisherViewManager;
    }

    @Override
    public void onServerDisconnected() {
        // Forgets all remote streams and emits an event with an empty map; the client and local
        // stream are left as they are.
        subscribedStreams.clear();
        WritableMap params = Arguments.createMap();
        sendEvent(reactContext, Events.ON_SERVER_DISCONNECTED.toString(), params);
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        // A remote stream whose id matches the local stream is skipped, so JavaScript is not told
        // about its own publication.
        if (localStream != null && stream.getId().equals(localStream.getId())) return;
        // Only camera streams are stored and announced; other kinds are ignored. For example, a
        // camera stream from user u1 is stored under "u1", and JavaScript receives its stream id
        // together with u1.
        if (stream instanceof RemoteCameraStream) {
            subscribedStreams.put(stream.getRemoteUserId(), stream);
            WritableMap params = Arguments.createMap();
            params.putString("id", stream.getId());
            params.putString("remoteUserId", stream.getRemoteUserId());
            sendEvent(reactContext, Events.ON_STREAM_CREATED.toString(), params);
        }
    }

    @Override
    public void onStreamRemoved(RemoteStream stream) {
        Log.d(TAG, "Stream removed " + stream.getId() + ", " + stream.getRemoteUserId());
        // Unsubscribes only when the removed stream is the one a view subscribed most recently.
        if (currentRemoteStream != null && currentRemoteStream.getId().equals(stream.getId())) {
            unSubscribe(stream);
            currentRemoteStream = null;
        }
        // The event is sent only while the map is non-empty and no current stream remains.
        // Removing the current stream clears it just above, so that case is reported; removing
        // another stream while one is current sends nothing.
        if (subscribedStreams.size() != 0 && currentRemoteStream == null) {
            WritableMap params = Arguments.createMap();
            params.putString("id", stream.getId());
            params.putString("remoteUserId", stream.getRemoteUserId());
            sendEvent(reactContext, Events.ON_STREAM_REMOVED.toString(), params);
        } else {
            return;
        }
    }

    @Override
    public void onStreamError(Stream stream, WoogeenException e) {
        WritableMap params = Arguments.createMap();
        params.putString("id", stream.getId());
        params.putString("name", stream.getName());
        sendEvent(reactContext, Events.ON_STREAM_ERROR.toString(), params);
    }

    @Override
    public void onUserJoined(User user) {
        WritableMap params = Arguments.createMap();
        params.putString("id", user.getId());
        params.putString("name", user.getName());
        sendEvent(reactContext, Events.ON_USER_JOINED.toString(), params);
    }

    @Override
    public void onUserLeft(User user) {
        WritableMap params = Arguments.createMap();
        params.putString("id", user.getId());
        params.putString("name", user.getName());
        sendEvent(reactContext, Events.ON_USER_LEFT.toString(), params);
    }

    @Override
    public void onMessageReceived(String sender, String message, boolean isSystem) {
        WritableMap params = Arguments.createMap();
        params.putString("sender", sender);
        params.putString("message", message);
        // The isSystem flag is not forwarded, and broadcast is true for every message.
        params.putBoolean("broadcast", true);
        sendEvent(reactContext, Events.ON_MESSAGE_RECEIVED.toString(), params);
    }

    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // JavaScript listeners subscribe to these events by name on React Native's device event
        // emitter.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    void setCurrentRemoteStream(RemoteStream stream) {
        // Called by a subscriber view after a successful subscribe.
        currentRemoteStream = stream;
    }

    /**
     * Called when the publisher view is attached while already connected.
     */
    @SuppressLint("CheckResult")
    void publish() {
        // Publishes with the current client and executor without joining again; a failure clears
        // the local stream and publisher view, as a failed connect does.
        Observable.defer(this::publishLocalStream)
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.d(TAG, "Publish succeed");
                }, error -> {
                    Log.e(TAG, "Publish failed: " + error.getMessage());
                    clear();
                });
    }
}
