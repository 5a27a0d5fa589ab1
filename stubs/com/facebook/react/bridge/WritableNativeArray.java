// Stand-in for React Native's host: a WritableArray kept in an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    /**
     * A Java list, where React Native's class uses native memory.
     */
    private final ArrayList<Object> list = new ArrayList<>();

    void add(Object value) { list.add(value); }

    @Override public void pushMap(WritableMap value) { add(value); }

    @Override public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object v : list) out.add(WritableNativeMap.plain(v));
        return out;
    }

    @Override public String toString() { return toArrayList().toString(); }
}
