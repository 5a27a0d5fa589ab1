// Stand-in for the conference SDK: the local camera stream; no real capture, just its state.
package com.intel.webrtc.base;

import com.intel.webrtc.base.LocalCameraStreamParameters.CameraType;

import org.webrtc.VideoSink;

public class LocalCameraStream extends Stream {
    // Guarded by the class: the id counter, the open (last created, not closed) stream and its camera.
    private static int counter;
    private static LocalCameraStream open;
    private static CameraType camera;

    private volatile boolean audio, video;

    public LocalCameraStream(LocalCameraStreamParameters params) {
        // No camera is opened, unlike the SDK's stream: the constructor only records this stream
        // as open and the camera chosen by setCameraId.
        super(nextId(), "camera");
        video = params.videoEnabled;
        audio = params.audioEnabled;
        synchronized (LocalCameraStream.class) {
            open = this;
            camera = LocalCameraStreamParameters.getCameraList()[LocalCameraStreamParameters.cameraId];
        }
    }

    private static synchronized String nextId() { return "stream-" + (++counter); }

    @Override
    public void attach(VideoSink renderer) throws WoogeenIllegalArgumentException {
        if (renderer == null) throw new WoogeenIllegalArgumentException("Renderer is null");
        this.renderer = renderer;
    }

    public void enableAudio() { audio = true; }
    public void disableAudio() { audio = false; }
    public void enableVideo() { video = true; }
    public void disableVideo() { video = false; }
    public boolean isAudioEnabled() { return audio; }
    public boolean isVideoEnabled() { return video; }

    /** Closes the camera: the stream is detached and no longer open. */
    public void close() {
        detach();
        synchronized (LocalCameraStream.class) {
            if (open == this) open = null;
        }
    }

    public static synchronized CameraType getCameraType() { return camera; }

    /** Flips the open camera between BACK and FRONT; reports whether it is now FRONT. */
    public static void switchCamera(ActionCallback<Boolean> callback) {
        Boolean front = null;
        synchronized (LocalCameraStream.class) {
            if (open != null) front = (camera = camera == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT) == CameraType.FRONT;
        }
        if (front == null) callback.onFailure(new WoogeenException("No open camera stream"));
        else callback.onSuccess(front);
    }
}
