// Stand-in for the conference SDK: a media stream with an id, a name and the renderer it shows in.
package com.intel.webrtc.base;

import org.webrtc.VideoSink;

public abstract class Stream {
    private final String id, name;
    protected volatile VideoSink renderer; // null when detached

    protected Stream(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public VideoSink getRenderer() { return renderer; }

    public void attach(VideoSink renderer) throws WoogeenException { this.renderer = renderer; }

    public void detach() { renderer = null; }
}
