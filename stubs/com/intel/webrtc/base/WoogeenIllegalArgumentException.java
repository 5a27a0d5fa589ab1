// Stand-in for the conference SDK: error for an invalid argument.
package com.intel.webrtc.base;

public class WoogeenIllegalArgumentException extends WoogeenException {
    public WoogeenIllegalArgumentException(String message) {
        super(message);
    }
}
