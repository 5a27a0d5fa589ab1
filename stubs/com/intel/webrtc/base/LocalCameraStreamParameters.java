// Stand-in for the conference SDK: settings for a local camera stream.
package com.intel.webrtc.base;

public class LocalCameraStreamParameters {
    public enum CameraType { BACK, FRONT }

    static int width = 640, height = 480, cameraId;
    final boolean videoEnabled, audioEnabled, thirdFlag;

    public LocalCameraStreamParameters(boolean videoEnabled, boolean audioEnabled, boolean thirdFlag) {
        this.videoEnabled = videoEnabled;
        this.audioEnabled = audioEnabled;
        this.thirdFlag = thirdFlag;
    }

    public static void setResolution(int w, int h) {
        width = w;
        height = h;
    }

    public static void setCameraId(int id) { cameraId = id; }

    /**
     * This list is fixed whatever the device has, unlike the SDK, which reports the device's
     * cameras; the resolution set above is never read.
     */
    public static CameraType[] getCameraList() { return new CameraType[] { CameraType.BACK, CameraType.FRONT }; }
}
