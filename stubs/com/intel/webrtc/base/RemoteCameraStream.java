// Stand-in for the conference SDK: a remote stream coming from a camera.
package com.intel.webrtc.base;

public class RemoteCameraStream extends RemoteStream {
    public RemoteCameraStream(String id, String name, String remoteUserId) {
        super(id, name, remoteUserId);
    }
}
