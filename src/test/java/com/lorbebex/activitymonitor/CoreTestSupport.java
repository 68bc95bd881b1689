package com.lorbebex.activitymonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.SensorManager;

import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.hammerhead.StepSensorManager;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for the step counting tests: a fresh process for each test, the step count service to
 * bind to, and accelerometer readings.
 */
public class CoreTestSupport {

	/** Forgets the process-wide singletons, as a new process would. */
	public static void resetSingletons() throws Exception {
		Field database = ActivityMonitorDatabase.class.getDeclaredField("instance");
		database.setAccessible(true);
		if (database.get(null) != null) {
			((ActivityMonitorDatabase) database.get(null)).close();
		}
		for (Class<?> singleton : new Class<?>[] { ActivityMonitorDatabase.class, ActivityCache.class,
				ActivityMonitorController.class, StepSensorManager.class, PeopleManager.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Lets the app's binding to the step count service reach the running service, as on a device. */
	public static void bindStepCountService() {
		Application app = RuntimeEnvironment.getApplication();
		StepCountService service = Robolectric.setupService(StepCountService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepCountService.class),
				service.onBind(new Intent(app, StepCountService.class)));
	}

	/**
	 * Feeds the controller 50 readings a second from time on: a 2 Hz walk whose |a| swings between
	 * 0.5 and 1.5 g, or, with walking false, a phone lying still.
	 * @return the time after the last reading
	 */
	public static long feed(ActivityMonitorController controller, long time, int seconds, boolean walking) {
		for (int i = 0; i < seconds * 50; i++, time += 20) {
			double g = walking ? 1 + 0.5 * Math.sin(2 * Math.PI * 2 * i / 50.0) : 1;
			controller.onAccelerometerChanged(time, 0, 0, (float) (g * SensorManager.STANDARD_GRAVITY));
		}
		return time;
	}
}
