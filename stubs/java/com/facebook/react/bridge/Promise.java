// Stand-in for React Native's Promise (the React Native host cannot run on the JVM): the answer to a
// JS call.
package com.facebook.react.bridge;

public interface Promise {
    void reject(Throwable reason);
}
