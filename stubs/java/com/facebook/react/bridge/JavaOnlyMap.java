// Stand-in for React Native's map of JS values held in Java (the React Native host cannot run on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class JavaOnlyMap implements ReadableMap {

    private final HashMap<String, Object> values;

    public JavaOnlyMap(Map<String, Object> values) {
        this.values = new HashMap<String, Object>(values);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<String, Object>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
