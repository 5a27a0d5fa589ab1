// Stand-in for React Native's host: creates maps and converts Bundles into them.
package com.facebook.react.bridge;

import android.os.Bundle;
import java.lang.reflect.Array;
import java.util.List;

public class Arguments {
    public static WritableMap createMap() { return new WritableNativeMap(); }

    /** Converts every value (nested Bundles, arrays, Lists too); a null bundle gives an empty map. */
    @SuppressWarnings("deprecation")
    public static WritableNativeMap makeNativeMap(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        if (bundle != null) for (String key : bundle.keySet()) map.put(key, convert(bundle.get(key)));
        return map;
    }

    /** One value as maps and arrays hold it: null, map, array, String, Boolean, Integer or Double. */
    private static Object convert(Object value) {
        if (value instanceof Bundle) return makeNativeMap((Bundle) value);
        if (value instanceof List) value = ((List<?>) value).toArray();
        if (value != null && value.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            for (int i = 0; i < Array.getLength(value); i++) array.add(convert(Array.get(value, i)));
            return array;
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer) {
            return value;
        }
        return value instanceof Number ? (Object) ((Number) value).doubleValue() : value.toString();
    }
}
