// Stand-in for the conference SDK: process-wide Android and EGL contexts, kept as given.
package com.intel.webrtc.base;

import android.content.Context;

import org.webrtc.EglBase;

public class ClientContext {
    private static Context applicationContext;
    private static EglBase.Context encoderContext, decoderContext;

    public static void setApplicationContext(Context context) { applicationContext = context; }

    public static void setVideoHardwareAccelerationOptions(EglBase.Context encoder, EglBase.Context decoder) {
        encoderContext = encoder;
        decoderContext = decoder;
    }
}
