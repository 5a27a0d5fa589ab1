// Stand-in for React Native's host: a map handed to JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
    void putString(String key, String value);
    void putBoolean(String key, boolean value);
    void putMap(String key, WritableMap value);
    /** A copy with nested maps and arrays as HashMaps and ArrayLists. */
    HashMap<String, Object> toHashMap();
}
