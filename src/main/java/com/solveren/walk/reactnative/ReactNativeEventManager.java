package com.solveren.walk.reactnative;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactNativeEventManager extends ReactContextBaseJavaModule {
	/**
	 * Order matters: handleEvent stops at the first handler accepting an event type.
	 */
	private List<ReactNativeEventHandler> EVENT_HANDLERS;

	public ReactNativeEventManager(ReactApplicationContext reactContext) {
		super(reactContext);
		EVENT_HANDLERS = Arrays.asList(
				new FlurryEventHandler(reactContext)
		);
	}

	@Override
	public String getName() {
		// JS reaches this module under this name.
		return "EventManager";
	}

	/**
	 * Default method for communicating from RN to Android.
	 * It passes the event and {@code promise} to the first of the {@code EVENT_HANDLERS} that can handle it;
	 * an invalid event rejects {@code promise}.
	 */
	@SuppressWarnings("unused")
	@ReactMethod
	public void handleEvent(ReadableMap eventBody, Promise promise) {
		// The ReadableMap becomes a Bundle so type and body are read the same way as Android-built
		// events.
		final ReactNativeEvent event = ReactNativeEvent.createFromBundle(Arguments.toBundle(eventBody));
		if (event != null) {
			for (ReactNativeEventHandler eventHandler : EVENT_HANDLERS) {
				if (eventHandler.shouldRespondToEvent(event.getType())) {
					eventHandler.respondToEvent(event, promise);
					break;
				}
			}
		}
		else
			promise.reject(new Throwable("Event invalid"));
	}

	/**
	 * Default method that exposes {@code ReactNativeEvent} values to RN. <br/>
	 * The key is the name of the event and the value equals the key. <br/>
	 */
	@Nullable
	@Override
	public Map<String, Object> getConstants() {
		final Map<String, Object> constants = new HashMap<>();
		for (ReactNativeEvent.Type event : ReactNativeEvent.Type.values())
			constants.put(event.name(), event.name());

		// Beyond the Type names, exposes this Flurry event name so JS need not repeat the string.
		constants.put("FLURRY_EVENT_SHARE_STEP_RECORD_START_UP", FlurryEventHandler.FLURRY_EVENT_SHARE_STEP_RECORD_START_UP);
		return constants;
	}

	/**
	 * Broadcasts an {@link ReactNativeEvent} from Android to all JS parts and modules listening to this event */
	public void broadcastEvent(@NonNull ReactNativeEvent event) {
		// Listeners subscribe by the Type name, e.g. ANDROID_CURRENT_USER_UPDATE, and get the body
		// as a map.
		getReactApplicationContext()
				.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit(event.getName(), Arguments.fromBundle(event.getBody()));
	}
}
