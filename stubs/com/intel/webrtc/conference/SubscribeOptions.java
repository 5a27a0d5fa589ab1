// Stand-in for the conference SDK: subscribe settings (kept, not used).
package com.intel.webrtc.conference;

import com.intel.webrtc.base.MediaCodec;

public class SubscribeOptions {
    MediaCodec.VideoCodec videoCodec;

    public void setVideoCodec(MediaCodec.VideoCodec codec) { videoCodec = codec; }
}
