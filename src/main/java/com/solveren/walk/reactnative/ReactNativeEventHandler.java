/*
 * Handlers that ReactNativeEventManager tries in order; the first to accept the type gets the
 * event.
 */
package com.solveren.walk.reactnative;

import com.facebook.react.bridge.Promise;

public interface ReactNativeEventHandler {
	boolean shouldRespondToEvent(ReactNativeEvent.Type eventType);

	void respondToEvent(ReactNativeEvent event, Promise promise);
}
