package com.solveren.walk.reactnative;

import android.support.annotation.Nullable;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules for its React screens: the event manager.
 */
public class SharedReactPackage implements ReactPackage {

	private ReactNativeEventManager eventManager;

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		eventManager = new ReactNativeEventManager(reactContext);
		return Arrays.<NativeModule>asList(eventManager);
	}

	/**
	 * Null until the React context has created the modules.
	 */
	@Nullable
	public ReactNativeEventManager getEventManager() {
		return eventManager;
	}
}
