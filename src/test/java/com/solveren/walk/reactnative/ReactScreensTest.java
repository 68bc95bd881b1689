/*
 * Runs two React Native screens on the JVM and checks what passes between Java and JS. The program
 * list must emit a current-user update carrying today's steps. Its shared package's event manager
 * must turn JS events into Flurry log lines and reject unknown types. A step card's share icon
 * must start the share screen with the card's extras, which that screen passes to its React app.
 * EMITTED_EVENTS is cleared just before each screen starts, so index 0 is that screen's first
 * event.
 */
package com.solveren.walk.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.share.ShareStepRecordActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReactScreensTest {

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void theProgramListSendsTheCurrentUserToJsAndRoutesItsEventsToFlurry() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the count before the screen starts lets the first user update carry 1234 steps.
		ActivityMonitorController.getInstance(app).manuallyUpdateStepCount(1234);
		DeviceEventManagerModule.EMITTED_EVENTS.clear();
		ProgramListActivity activity = Robolectric.setupActivity(ProgramListActivity.class);

		Pair<String, Object> update = DeviceEventManagerModule.EMITTED_EVENTS.get(0);
		assertEquals("ANDROID_CURRENT_USER_UPDATE", update.first);
		Map<String, Object> user = ((JavaOnlyMap) update.second).toHashMap();
		assertEquals(app.getString(R.string.anonymous_user_name), user.get("name"));
		assertEquals(1234, user.get("stepsToday"));

		// The package sits in a private field, so reflection is used to reach the event manager
		// the screen itself uses.
		Field field = ProgramListActivity.class.getDeclaredField("sharedReactPackage");
		field.setAccessible(true);
		ReactNativeEventManager eventManager = ((SharedReactPackage) field.get(activity)).getEventManager();
		List<Throwable> rejections = new ArrayList<>();
		// The lambda collects each Throwable the promise receives, so an empty list means no event
		// was rejected.
		Promise promise = rejections::add;
		// Clearing the log leaves only the Flurry lines written by the two calls below.
		ShadowLog.clear();
		eventManager.handleEvent(event("LOG_FLURRY_EVENT", "Programs shown"), promise);
		eventManager.handleEvent(event("END_TIMED_FLURRY_EVENT", "Programs shown"), promise);
		List<String> flurry = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			flurry.add(item.msg);
		}
		// The order is checked as well: the plain event is logged first, then the end of the timed
		// event.
		assertEquals(List.of("event Programs shown null", "end of timed event Programs shown"), flurry);
		assertTrue(rejections.isEmpty());

		eventManager.handleEvent(event("NO_SUCH_EVENT", "Programs shown"), promise);
		// An unknown event type does not throw; it is rejected through the promise exactly once.
		assertEquals(1, rejections.size());
	}

	private static JavaOnlyMap event(String type, String name) {
		Map<String, Object> values = new HashMap<>();
		values.put("eventType", type);
		values.put("event", name);
		return new JavaOnlyMap(values);
	}

	/**
	 * Searches depth-first for the share icon that is actually shown. Hidden copies are passed
	 * over, so the first visible one in child order wins. Returns null when no icon is shown.
	 */
	private static View shownShareIcon(View view) {
		if (view.getId() == R.id.step_card_share_steps_icon && view.isShown()) {
			return view;
		}
		// Putting the instanceof test in the loop condition ends the loop at once for a view with
		// no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownShareIcon(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aStepCardsShareIconOpensTheShareScreenWithItsCard() {
		Application app = RuntimeEnvironment.getApplication();
		new NoomWalkSettings(app).setAnonymousUser(true);
		CoreTestSupport.bindStepCountService();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Idling lets the home screen finish building its step cards before the icon is searched
		// for.
		shadowOf(Looper.getMainLooper()).idle();

		shownShareIcon(home.getWindow().getDecorView()).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("STEP_CARD", intent.getStringExtra("launchMethod"));
		assertNotNull(intent.getStringExtra("stepCountType"));

		DeviceEventManagerModule.EMITTED_EVENTS.clear();
		ShareStepRecordActivity shareScreen = Robolectric.buildActivity(ShareStepRecordActivity.class, intent).setup().get();
		// The share screen's content root has a TextView as its first child. Its text names the
		// React app and lists the launch options, so the extras are checked as text.
		String shown = ((TextView) ((ViewGroup) shareScreen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(shown, shown.startsWith("ShareStepRecordApp"));
		assertTrue(shown, shown.contains("launchMethod=STEP_CARD"));
		assertTrue(shown, shown.contains("stepCountType=" + intent.getStringExtra("stepCountType")));
		assertEquals("ANDROID_CURRENT_USER_UPDATE", DeviceEventManagerModule.EMITTED_EVENTS.get(0).first);
	}
}
