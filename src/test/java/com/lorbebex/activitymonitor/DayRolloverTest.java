package com.lorbebex.activitymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.activitymonitor.sync.NoomWalkStepSyncer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayRolloverTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void aNewDayStartsAtZeroAndItsPredecessorSetsTheRecord() {
		Application app = RuntimeEnvironment.getApplication();
		// 26 hours apart: the local date always differs between these zones
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		ActivityMonitorController controller = ActivityMonitorController.getInstance(app);
		List<Integer> records = new ArrayList<>();
		controller.addOnNewRecordListener(records::add);
		ActivityMonitorSettings settings = new ActivityMonitorSettings(app);
		settings.setHasAlreadyReceivedRecordNotificationToday(true);

		controller.manuallyAddSteps(500);
		assertEquals(List.of(500), records);
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
		controller.manuallyAddSteps(400);

		assertEquals(400, controller.getStepCount());
		assertEquals(500, settings.getRecordStepsForDay());
		assertFalse(settings.getHasAlreadyReceivedRecordNotificationToday());
		controller.manuallyAddSteps(101);
		assertEquals(List.of(500, 501), records);

		List<ActivityDaySummary> days = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(app)).getDailySummaries();
		assertEquals(501, days.get(0).getTotalStepCount());
		assertEquals(500, days.get(1).getTotalStepCount());

		Intent shared = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(NoomWalkStepSyncer.ACTION_NEW_STEP, shared.getAction());
		assertEquals(501, shared.getIntExtra(NoomWalkStepSyncer.EXTRA_TOTAL_STEPS_TODAY, 0));
		assertTrue(shared.getPackage().startsWith("com.lorbebex"));
	}
}
