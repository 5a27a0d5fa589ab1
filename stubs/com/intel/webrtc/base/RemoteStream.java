// Stand-in for the conference SDK: a stream published by another room member (or oneself).
package com.intel.webrtc.base;

public class RemoteStream extends Stream {
    private final String remoteUserId;

    public RemoteStream(String id, String name, String remoteUserId) {
        super(id, name);
        this.remoteUserId = remoteUserId;
    }

    public String getRemoteUserId() { return remoteUserId; }
}
