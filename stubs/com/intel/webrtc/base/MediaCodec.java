// Stand-in for the conference SDK: codec names for publish and subscribe options.
package com.intel.webrtc.base;

public class MediaCodec {
    public enum VideoCodec { H264 }
}
