// Stand-in for React Native's ReadableMap (the React Native host cannot run on the JVM): values are
// null, String, Boolean, Number, ReadableMap or List of these.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
