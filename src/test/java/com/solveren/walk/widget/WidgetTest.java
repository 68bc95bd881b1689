/*
 * Checks that today's step count appears outside the app, in a home-screen widget and in a
 * daydream. The widget test adds steps and reads the widget's text through the WidgetHost shadow.
 * It then runs the update service from the intent the controller started and waits for the new
 * total. The daydream test registers a fake dream manager that captures the window intent,
 * attaches the dream through its binder and opens that activity. It then reads the steps from the
 * dream's view.
 */
package com.solveren.walk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IRemoteCallback;
import android.service.dreams.DreamActivity;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.service.dreams.DreamService;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.walk.R;
import com.solveren.walk.SocialTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

/** Today's steps outside the app: the home-screen widget and the daydream. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

	/** The home screen's part: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Turns the provider-wide update into the per-id update for every widget id registered
			// to that provider, so widgets made with createWidget receive it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void theWidgetShowsTodaysStepsAsTheyAreCounted() throws Exception {
		ActivityMonitorController controller = ActivityMonitorController.getInstance(app);
		controller.manuallyAddSteps(120);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_home_screen_layout);
		// The new widget shows 120 immediately, so its views are filled from the current count
		// when it is created.
		assertEquals("120", steps(widgets, widget));

		// Clearing previously started services makes the next started service the one triggered by
		// the five added steps.
		shadowOf(app).clearStartedServices();
		controller.manuallyAddSteps(5);
		Intent update = shadowOf(app).getNextStartedService();
		// The captured intent is handed over with no flags and start id 1. The views may change
		// later, so the test waits for 125 (120 + 5).
		Robolectric.buildService(WidgetUpdateService.class, update).create().startCommand(0, 1);
		SocialTestSupport.waitFor(() -> "125".equals(steps(widgets, widget)));
	}

	private static String steps(ShadowAppWidgetManager widgets, int widget) {
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_steps)).getText().toString();
	}

	@Test
	public void theDaydreamShowsTodaysSteps() throws Exception {
		ActivityMonitorController.getInstance(app).manuallyAddSteps(321);
		// the system's dream manager opens the dream's window in an activity
		Intent[] window = new Intent[1];
		// Registering the fake under the dream service name lets the dream's attach reach
		// startDreamActivity, which only records the intent.
		ShadowServiceManager.addBinderService(DreamService.DREAM_SERVICE, IDreamManager.class, new IDreamManager.Default() {
			@Override
			public void startDreamActivity(Intent intent) {
				window[0] = intent;
			}
		});
		StepsDreamService dream = Robolectric.setupService(StepsDreamService.class);
		// Attaching through the binder, as the system does, makes the dream ask the dream manager
		// for its window activity.
		IDreamService.Stub.asInterface(dream.onBind(new Intent(DreamService.SERVICE_INTERFACE)))
				.attach(new Binder(), false, false, new IRemoteCallback.Default());
		// Idling runs the posted attach work, so window[0] holds the intent before the activity is
		// built.
		ShadowLooper.idleMainLooper();
		Robolectric.buildActivity(DreamActivity.class, window[0]).setup();
		// A second idle lets the dream fill its content inside the new activity before the text is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("321", ((TextView) dream.findViewById(R.id.day_dream_steps)).getText().toString());
	}
}
