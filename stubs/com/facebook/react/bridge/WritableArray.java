// Stand-in for React Native's host: an array handed to JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    /**
     * Only pushMap is declared, whereas React Native's WritableArray also has pushString, pushInt
     * and other push methods.
     */
    void pushMap(WritableMap value);
    /** A copy with nested maps and arrays as HashMaps and ArrayLists. */
    ArrayList<Object> toArrayList();
}
