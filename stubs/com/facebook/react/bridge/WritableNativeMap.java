// Stand-in for React Native's host: a WritableMap kept in a LinkedHashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WritableNativeMap implements WritableMap {
    /**
     * A Java LinkedHashMap, where React Native's class keeps entries in native memory.
     */
    private final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    void put(String key, Object value) { map.put(key, value); }

    /** A stored value as plain Java. */
    static Object plain(Object v) {
        return v instanceof WritableMap ? ((WritableMap) v).toHashMap()
                : v instanceof WritableArray ? ((WritableArray) v).toArrayList() : v;
    }

    @Override public void putString(String key, String value) { put(key, value); }
    @Override public void putBoolean(String key, boolean value) { put(key, value); }
    @Override public void putMap(String key, WritableMap value) { put(key, value); }

    @Override public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new HashMap<>();
        map.forEach((k, v) -> out.put(k, plain(v)));
        return out;
    }

    @Override public String toString() { return toHashMap().toString(); }
}
