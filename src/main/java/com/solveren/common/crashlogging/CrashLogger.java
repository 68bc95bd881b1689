/*
 * Forwards exceptions to a single static delegate set at runtime; until a delegate is set, logged
 * exceptions are silently dropped.
 */
package com.solveren.common.crashlogging;

public class CrashLogger {

    public interface CrashLoggerDelegate {
        public void logException(Throwable e);
    }

    private static CrashLoggerDelegate DELEGATE;

    public static void setCrashLoggerDelegate(CrashLoggerDelegate delegate) {
        DELEGATE = delegate;
    }

    public static void logException(Exception e) {
        if (DELEGATE != null) {
            DELEGATE.logException(e);
        }
    }
}
