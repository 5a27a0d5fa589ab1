/*
 * Registers the "IntelSubscriberView" component. Each instance gets its own subscriber view, which
 * receives the onTop and streamId props. Every streamId change starts a new subscription, and
 * dropping the view releases it.
 */
package com.melmeno.intelwebrtc;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNIntelSubscriberViewManager extends SimpleViewManager<RNIntelSubscriberView> {

    public static final String REACT_CLASS = "IntelSubscriberView";
    /**
     * Only the most recently created view is held here.
     */
    private RNIntelSubscriberView intelSubscriberView;

    @Override
    protected RNIntelSubscriberView createViewInstance(ThemedReactContext reactContext) {
        intelSubscriberView = new RNIntelSubscriberView(reactContext);
        return intelSubscriberView;
    }

    public RNIntelSubscriberView getSubscriberView() {
        return intelSubscriberView;
    }

    @ReactProp(name = "onTop")
    public void setViewZIndex(RNIntelSubscriberView view, Boolean onTop) {
        // A null prop counts as not on top.
        view.setZOrder(Boolean.TRUE.equals(onTop));
    }

    @ReactProp(name = "streamId")
    public void setStreamId(RNIntelSubscriberView view, String streamId) {
        // The value has to be a remote user id, since that is the key of the service's stream map.
        view.createSubscriberView(streamId);
    }

    /**
     * React Native drops the view when JavaScript unmounts it.
     */
    @Override
    public void onDropViewInstance(RNIntelSubscriberView view) {
        super.onDropViewInstance(view);
        view.release();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
