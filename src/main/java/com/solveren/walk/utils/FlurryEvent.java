package com.solveren.walk.utils;

import com.flurry.android.FlurryAgent;

/**
 * A timed Flurry event around a piece of work; safe to use from background threads.
 */
public class FlurryEvent {
    private final String eventName;

    public FlurryEvent(String eventName) {
        this.eventName = eventName;
    }

    public void startEventTrack() {
        FlurryAgent.logEvent(eventName, null, true);
    }

    public void stopEventTrack() {
        FlurryAgent.endTimedEvent(eventName);
    }
}
