// Stand-in for the conference SDK: client settings (ICE servers are kept, not used).
package com.intel.webrtc.conference;

import com.intel.webrtc.base.WoogeenException;

import java.util.List;

import org.webrtc.PeerConnection;

public class ConferenceClientConfiguration {
    List<PeerConnection.IceServer> iceServers;

    public void setIceServers(List<PeerConnection.IceServer> iceServers) throws WoogeenException { this.iceServers = iceServers; }
}
