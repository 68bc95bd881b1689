// Stand-in for React Native's Arguments (the React Native host cannot run on the JVM): converts
// between JS maps and Bundles. JS numbers become doubles; arrays become lists.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversion stays in plain Java: fromBundle builds a JavaOnlyMap, not the native-backed map that
 * React Native's Arguments returns, so it runs without the native bridge library.
 */
public class Arguments {

    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : readableMap.toHashMap().entrySet()) {
            Object value = toBundleValue(entry.getValue());
            if (value instanceof Bundle) {
                bundle.putBundle(entry.getKey(), (Bundle) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof ArrayList) {
                bundle.putSerializable(entry.getKey(), (ArrayList<?>) value);
            } else {
                bundle.putString(entry.getKey(), (String) value);
            }
        }
        return bundle;
    }

    private static Object toBundleValue(Object value) {
        if (value instanceof ReadableMap) {
            return toBundle((ReadableMap) value);
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                list.add(toBundleValue(element));
            }
            return list;
        }
        return value;
    }

    public static JavaOnlyMap fromBundle(Bundle bundle) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        for (String key : bundle.keySet()) {
            values.put(key, fromBundleValue(bundle.get(key)));
        }
        return new JavaOnlyMap(values);
    }

    private static Object fromBundleValue(Object value) {
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        } else if (value instanceof List) {
            value = ((List<?>) value).toArray();
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(fromBundleValue(Array.get(value, i)));
            }
            return list;
        } else if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }
}
