/*
 * Hosts the "ProgramListApp" React Native component with developer support off. It registers the
 * standard, localization and date packages plus one SharedReactPackage. Once the React context is
 * ready, it sends the current user's data to JS as an ANDROID_CURRENT_USER_UPDATE event through
 * that package's event manager.
 */
package com.solveren.walk.reactnative;

import android.os.Bundle;

import com.babisoft.ReactNativeLocalization.ReactNativeLocalizationPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

import me.nucleartux.date.ReactDatePackage;

public class ProgramListActivity extends ReactActivity {
	private SharedReactPackage sharedReactPackage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, because the base activity can call getPackages during its
		// own onCreate and that list includes this field.
		sharedReactPackage = new SharedReactPackage();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getMainComponentName() {
		return "ProgramListApp";
	}

	@Override
	protected boolean getUseDeveloperSupport() {
		return false;
	}

	@Override
	protected List<ReactPackage> getPackages() {
		return Arrays.asList(
				new MainReactPackage(),
				new ReactNativeLocalizationPackage(),
				new ReactDatePackage(this),
				sharedReactPackage
		);
	}

	@Override
	protected ReactInstanceManager createReactInstanceManager() {
		final ReactInstanceManager reactInstanceManager = super.createReactInstanceManager();
		if (reactInstanceManager != null) {
			reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
				@Override
				public void onReactContextInitialized(ReactContext context) {
					// If the package has no event manager yet, the user update is simply skipped.
					final ReactNativeEventManager eventManager = sharedReactPackage.getEventManager();
					if (eventManager != null)
						eventManager.broadcastEvent(ReactNativeEvent.androidCurrentUserUpdate(getApplicationContext()));
				}
			});
		}
		return reactInstanceManager;
	}
}
