/*
 * Runs one background counting round end to end under Robolectric. Setup schedules the pedometer
 * alarm and checks that it is due about LowPowerDetector.RUN_EVERY_MS later. It then delivers the
 * alarm to PeriodicAlarmReceiver, starts the PeriodicStepCountService it requests and checks that
 * the controller is listening. Each test feeds readings, then checks that the round stopped
 * listening and what was saved to the daily summaries. tearDown clears the singletons so each test
 * gets a fresh controller and database.
 */
package com.lorbebex.activitymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.lorbebex.activitymonitor.database.ActivityDailySummariesTable;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCountingTest {

	private Application app;
	private ActivityMonitorController controller;

	@Before
	public void startRoundFromTheAlarm() {
		app = RuntimeEnvironment.getApplication();
		PeriodicAlarmReceiver.scheduleNextPedometerAlarm(app);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Allows 1000 ms for time passing between scheduling the alarm and this check.
		assertEquals(LowPowerDetector.RUN_EVERY_MS, alarm.triggerAtTime - System.currentTimeMillis(), 1000);

		// Delivers the alarm's saved intent directly instead of waiting for it to fire.
		new PeriodicAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(PeriodicStepCountService.class.getName(), serviceIntent.getComponent().getClassName());
		// Passes no flags and start id 1.
		Robolectric.buildService(PeriodicStepCountService.class, serviceIntent).create().startCommand(0, 1);

		controller = ActivityMonitorController.getInstance(app);
		assertTrue(controller.isListening());
	}

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	private int savedStepsToday() {
		// get(0) needs at least one day row, which the round writes.
		return new ActivityDailySummariesTable(ActivityMonitorDatabase.getInstance(app)).getAllDays().get(0).getTotalStepCount();
	}

	@Test
	public void aWalkIsCountedAndSaved() {
		// Six seconds of a 2 Hz walk hold 12 swings.
		CoreTestSupport.feed(controller, System.currentTimeMillis(), 6, true);

		assertFalse(controller.isListening());
		int steps = savedStepsToday();
		// The 8 to 12 range allows for fewer steps counted than the 12 swings fed.
		assertTrue("steps: " + steps, steps >= 8 && steps <= 12);
		// The in-memory count must match the saved one.
		assertEquals(steps, controller.getStepCount());
	}

	@Test
	public void standingStillEndsTheRoundWithoutSteps() {
		// Two seconds of a still phone.
		CoreTestSupport.feed(controller, System.currentTimeMillis(), 2, false);

		assertFalse(controller.isListening());
		assertEquals(0, savedStepsToday());
	}
}
