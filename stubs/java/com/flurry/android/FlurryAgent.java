// Stand-in for the Flurry analytics SDK (not served here): it logs what it is given and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Only logs the key; the Flurry SDK would start its agent with it and later send the logged
     * data.
     */
    public static synchronized void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static synchronized void onStartSession(Context context) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static synchronized void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "event " + eventId + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static synchronized void endTimedEvent(String eventId) {
        Log.i(TAG, "end of timed event " + eventId);
    }
}
