/*
 * Exposes the shared conference service to JavaScript as the bridged module "IntelWebRTC". The
 * constructor obtains the process-wide service singleton, and each bridged method forwards to it.
 * The package later hands over the publisher view manager through setPublisherViewManager, which
 * the service needs for publishing, pausing video and cleanup. Only connect and disconnect answer
 * through a promise.
 */
package com.melmeno.intelwebrtc;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNIntelModule extends ReactContextBaseJavaModule {

    private final RNIntelWoogeenService mRNIntelWoogeenService;

    RNIntelModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The service is created only if no instance exists yet, so the first module's context is
        // the one kept; later modules reuse that instance.
        RNIntelWoogeenService.initSessionManager(reactContext);
        mRNIntelWoogeenService = RNIntelWoogeenService.getSessionManager();
    }

    public void setPublisherViewManager(RNIntelPublisherViewManager viewManager) {
        mRNIntelWoogeenService.setPublisherViewManager(viewManager);
    }

    @Override
    public String getName() {
        return "IntelWebRTC";
    }


    @ReactMethod
    public void connect(String connectionToken, Promise promise) {
        mRNIntelWoogeenService.connect(connectionToken);
        // The promise resolves as soon as the join is queued, before it completes; a failed join
        // is only logged by the service.
        promise.resolve(true);
    }

    @ReactMethod
    public void sendMessage(String msg) {
        mRNIntelWoogeenService.sendMessage(msg);
    }

    @ReactMethod
    public void playLocalAudio() {
        mRNIntelWoogeenService.playLocalAudio();
    }

    @ReactMethod
    public void pauseLocalAudio() {
        mRNIntelWoogeenService.pauseLocalAudio();
    }

    @ReactMethod
    public void playLocalVideo() {
        mRNIntelWoogeenService.playLocalVideo();
    }

    @ReactMethod
    public void pauseLocalVideo() {
        mRNIntelWoogeenService.pauseLocalVideo();
    }

    @ReactMethod
    public void switchCamera() {
        mRNIntelWoogeenService.switchCamera();
    }

    @ReactMethod
    public void disconnect(Promise promise) {
        mRNIntelWoogeenService.disconnect(promise);
    }

    @ReactMethod
    public void disconnectAll() {
        // Takes the same path as disconnect; JavaScript passes no promise here, so one is built
        // without callbacks.
        mRNIntelWoogeenService.disconnect(new PromiseImpl(null, null));
    }

}
