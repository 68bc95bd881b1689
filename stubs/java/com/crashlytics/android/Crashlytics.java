// Stand-in for the Crashlytics crash reporting kit (not served here): it logs what it is given
// and keeps the user's keys; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new HashMap<String, String>();

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static synchronized void logException(Throwable throwable) {
        // Unlike the real kit, which records the throwable as a non-fatal report, this only writes
        // a warning that includes every key set so far.
        Log.w(TAG, "logged " + keys, throwable);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        keys.put("userIdentifier", identifier);
    }

    public static synchronized void setUserEmail(String email) {
        keys.put("userEmail", email);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setInt(String key, int value) {
        keys.put(key, String.valueOf(value));
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core == null ? new CrashlyticsCore.Builder().build() : core);
        }
    }
}
