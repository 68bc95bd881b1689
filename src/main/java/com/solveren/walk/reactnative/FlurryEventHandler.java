/*
 * Carries out Flurry analytics requests from the React Native side, either logging an event or
 * ending a timed one. The event name comes from the "event" string in the event body.
 */
package com.solveren.walk.reactnative;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.solveren.walk.utils.FlurryHelper;

public class FlurryEventHandler implements ReactNativeEventHandler {

	private static final String KEY_FLURRY_EVENT = "event";
	private Context context;

	public FlurryEventHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldRespondToEvent(ReactNativeEvent.Type eventType) {
		// Claims only the two Flurry event types; ReactNativeEventManager routes these here.
		return eventType == ReactNativeEvent.Type.LOG_FLURRY_EVENT || eventType == ReactNativeEvent.Type.END_TIMED_FLURRY_EVENT;
	}

	@Override
	public void respondToEvent(ReactNativeEvent event, Promise promise) {
		// For both types the event name is read from the body before the type is checked.
		final String eventName = event.getBody().getString(KEY_FLURRY_EVENT);
		if (event.getType() == ReactNativeEvent.Type.LOG_FLURRY_EVENT)
			FlurryHelper.logFlurryEvent(context, eventName);
		else if (event.getType() == ReactNativeEvent.Type.END_TIMED_FLURRY_EVENT)
			FlurryHelper.endTimedFlurryEvent(eventName);
	}

	/**
	 * ReactNativeEventManager's getConstants exposes this to JS under the same key.
	 */
	public static final String FLURRY_EVENT_SHARE_STEP_RECORD_START_UP = "Share Step Record - START_UP";
}
