/*
 * Wraps the Flurry agent calls the app uses: init with the release key, a session start and end
 * that BaseFragmentActivity calls in onStart and onStop, and event logging.
 */
package com.solveren.walk.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.lorbebex.common.android.utils.Packages;

import java.util.Map;

public class FlurryHelper {

    public static void initialize(Context context) {
        FlurryAgent.init(context, Packages.NoomWalk.RELEASE_FLURRY_API_KEY);
    }

    public static void startFlurrySession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void endFlurrySession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logFlurryEvent(Context context, String eventName) {
        // The context is not used. False logs the event as untimed, unlike the timed start in
        // FlurryEvent.
        FlurryAgent.logEvent(eventName, null, false);
    }

    public static void logFlurryEvent(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters, false);
    }

    /**
     * Ends a timed event that was started elsewhere under the same name.
     */
    public static void endTimedFlurryEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }
}
