/*
 * A SurfaceViewRenderer that adds only cleanFrame, a public name for clearing the current image;
 * construction passes straight to the base class.
 */
package com.melmeno.intelwebrtc;

import android.content.Context;

import org.webrtc.SurfaceViewRenderer;

/**
 * The renderer behind the publisher and subscriber views.
 */
public class WoogeenSurfaceRenderer extends SurfaceViewRenderer {

    public WoogeenSurfaceRenderer(Context context) {
        super(context);
    }

    /**
     * Clears the last image, so a detached stream leaves no frozen frame behind.
     */
    public void cleanFrame() {
        clearImage();
    }
}
