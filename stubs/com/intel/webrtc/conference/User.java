// Stand-in for the conference SDK: a room member.
package com.intel.webrtc.conference;

public class User {
    private final String id, name;

    User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
