// Stand-in for React Native's ReactContextBaseJavaModule (the React Native host cannot run on the JVM).
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /** Constants that the module exports to JS; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
