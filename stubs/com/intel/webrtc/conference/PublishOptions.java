// Stand-in for the conference SDK: publish settings (kept, not used).
package com.intel.webrtc.conference;

import com.intel.webrtc.base.MediaCodec;

public class PublishOptions {
    int maxVideoBandwidth, maxAudioBandwidth;
    MediaCodec.VideoCodec videoCodec;

    public void setMaximumVideoBandwidth(int bandwidth) { maxVideoBandwidth = bandwidth; }
    public void setMaximumAudioBandwidth(int bandwidth) { maxAudioBandwidth = bandwidth; }
    public void setVideoCodec(MediaCodec.VideoCodec codec) { videoCodec = codec; }
}
