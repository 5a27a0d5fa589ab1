/*
 * Holds the outcome of a recording request, a path and a recorder id, filled only from within this
 * package and read publicly.
 */
package com.intel.webrtc.conference;

public class RecordAck {
    private String path;
    private String recorderId;

    RecordAck() {
    }

    void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    void setRecorderId(String recorderId) {
        this.recorderId = recorderId;
    }

    public String getRecorderId() {
        return recorderId;
    }
}
