/*
 * Names the events the service emits to JavaScript. Each constant carries the event string that
 * toString returns and that sendEvent passes to the device event emitter.
 */
package com.melmeno.intelwebrtc;

enum Events {

    ON_STREAM_CREATED("OnStreamAdded"),
    ON_STREAM_REMOVED("OnStreamRemoved"),
    ON_STREAM_ERROR("OnStreamError"),
    ON_MESSAGE_RECEIVED("OnMessageReceived"),
    ON_USER_JOINED("OnUserJoined"),
    ON_USER_LEFT("OnUserLeft"),
    ON_SERVER_DISCONNECTED("OnServerDisconnected"),
    ON_SERVER_DID_CONNECT("OnSessionDidConnect"),
    ON_SESSION_DID_FAIL_WITH_ERROR("OnSessionDidFailWithError"),
    ON_SESSION_DID_DISCONNECT("OnSessionDidDisconnect");

    private final String mName;
    Events(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        // For example, ON_STREAM_CREATED.toString() gives "OnStreamAdded", the name JavaScript
        // listens for.
        return this.mName;
    }

}
