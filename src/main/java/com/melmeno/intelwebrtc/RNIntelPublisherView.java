/*
 * Renders the local camera preview and relays the publisher props to the shared service. When the
 * view is attached to a window after the user has joined but before any local stream exists, it
 * starts publishing; this covers a view mounted after connect. The audio, video and camera setters
 * do nothing until a local stream exists.
 */
package com.melmeno.intelwebrtc;

import com.facebook.react.uimanager.ThemedReactContext;

import org.webrtc.RendererCommon;

public class RNIntelPublisherView extends WoogeenSurfaceRenderer {

    private static final String TAG = "IntelPublisherView";
    private RNIntelWoogeenService wService = RNIntelWoogeenService.getSessionManager();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wService.getUser() != null && wService.getLocalStream() == null) {
            wService.publish();
        }
    }

    public RNIntelPublisherView(ThemedReactContext context) {
        super(context);
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }

    public void setVoiceOnly(Boolean isVoiceOnly) {
        if (isVoiceOnly) {
            // This only sets a flag, which is read at the next publish when the stream parameters
            // are built; an existing stream is not changed.
            wService.enableVoiceOnly();
        } else {
            wService.disableVoiceOnly();
        }
    }

    public void setAudio(Boolean enable) {
        if (wService.getLocalStream() != null) {
            if (enable) {
                wService.playLocalAudio();
            } else {
                wService.pauseLocalAudio();
            }
        }
    }

    public void setVideo(Boolean enable) {
        if (wService.getLocalStream() != null) {
            if (enable) {
                wService.playLocalVideo();
            } else {
                wService.pauseLocalVideo();
            }
        }
    }

    public void setCamera(Integer camera) {
        if (wService.getLocalStream() != null) {
            // The camera value itself is ignored, so any change to the prop toggles to the other
            // camera.
            wService.switchCamera();
        }
    }
}
