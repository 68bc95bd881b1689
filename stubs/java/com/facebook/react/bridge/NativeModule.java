// Stand-in for React Native's NativeModule (the React Native host cannot run on the JVM).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
