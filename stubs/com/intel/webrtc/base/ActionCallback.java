// Stand-in for the conference SDK: result callback of asynchronous calls.
package com.intel.webrtc.base;

public interface ActionCallback<T> {
    void onSuccess(T result);

    void onFailure(WoogeenException e);
}
