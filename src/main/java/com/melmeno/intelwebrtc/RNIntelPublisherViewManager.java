/*
 * Registers the "IntelPublisherView" component and maps its props onto the publisher view. It
 * keeps the most recently created view so the service can reach it to attach the local stream, set
 * mirroring and release it. clear forgets the view after the service has released it. Null props
 * are turned into defaults before they reach the view.
 */
package com.melmeno.intelwebrtc;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNIntelPublisherViewManager extends SimpleViewManager<RNIntelPublisherView> {

    public static final String REACT_CLASS = "IntelPublisherView";
    /**
     * Only one view is tracked, so creating a second instance replaces the first one here.
     */
    private RNIntelPublisherView intelPublisherView;

    @Override
    protected RNIntelPublisherView createViewInstance(ThemedReactContext reactContext) {
        intelPublisherView = new RNIntelPublisherView(reactContext);
        return intelPublisherView;
    }

    public RNIntelPublisherView getPublisherView() {
        return intelPublisherView;
    }

    public void clear() {
        intelPublisherView = null;
    }

    @ReactProp(name = "voiceOnly")
    public void setVoiceOnly(RNIntelPublisherView view, Boolean isVoiceOnly) {
        // A null prop counts as not voice-only.
        view.setVoiceOnly(Boolean.TRUE.equals(isVoiceOnly));
    }

    /**
     * The prop means muted, so it is inverted before it reaches setAudio. A removed prop comes as
     * null and means not muted.
     */
    @ReactProp(name = "mute")
    public void setMute(RNIntelPublisherView view, Boolean isMuted) {
        view.setAudio(!Boolean.TRUE.equals(isMuted));
    }

    @ReactProp(name = "video")
    public void setVideo(RNIntelPublisherView view, Boolean enable) {
        // Only an explicit false turns video off; null, as for a removed prop, keeps video on.
        view.setVideo(!Boolean.FALSE.equals(enable));
    }

    @ReactProp(name = "camera")
    public void setCamera(RNIntelPublisherView view, Integer camera) {
        view.setCamera(camera);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
