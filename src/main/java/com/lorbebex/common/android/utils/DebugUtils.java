/*
 * Logging helpers gated by a runtime flag: debug messages and caller traces print only while
 * FLAG_IS_DEBUG_OUTPUT_ENABLED holds true, while exceptions and failed assertions are logged
 * regardless, as warnings and errors.
 */
package com.lorbebex.common.android.utils;

import android.util.Log;

import com.solveren.common.utils.Flag;

public class DebugUtils {
    private static final String TAG = "DebugUtils";

    public static Flag<Boolean> FLAG_IS_DEBUG_OUTPUT_ENABLED = Flag.setValue(false);
    public static Flag<Integer> FLAG_DEBUG_VERBOSITY_LEVEL = Flag.setValue(0);

    private static boolean isDebugOutputEnabled() {
        // Comparing against Boolean.TRUE treats a null flag value as disabled.
        return Boolean.TRUE.equals(FLAG_IS_DEBUG_OUTPUT_ENABLED.value());
    }

    public static void debugLog(String tag, String message) {
        if (isDebugOutputEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debugLogException(String tag, Throwable e) {
        Log.w(tag, String.valueOf(e), e);
    }

    public static void debugLogClassAndFunction() {
        debugLogClassAndFunction("");
    }

    public static void debugLogClassAndFunction(String message) {
        if (isDebugOutputEnabled()) {
            // Index 1 is the method that called this one; when that is the no-argument overload,
            // index 2 reaches its caller instead.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            if ("debugLogClassAndFunction".equals(caller.getMethodName())) {
                caller = new Throwable().getStackTrace()[2];
            }
            Log.d(caller.getClassName(), caller.getMethodName() + " " + message);
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            assertError();
        }
    }

    public static void assertError() {
        // Logs an AssertionError with its trace instead of throwing it, so execution goes on.
        Log.e(TAG, "Assertion failed", new AssertionError());
    }
}
