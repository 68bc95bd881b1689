package com.solveren.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadStepsTest {

	private WalkServer server;

	@After
	public void tearDown() throws Exception {
		server.stop();
		System.clearProperty("walk.server.url");
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void theAlarmUploadsTheStatisticsAndTheDailySteps() throws Exception {
		server = WalkServer.start(0);
		WalkServer.User user = new WalkServer.User();
		server.users.put(user.uuid, user);
		System.setProperty("walk.server.url", server.url());
		FlagOverrides.loadFlagOverridesForTesting();
		Application app = RuntimeEnvironment.getApplication();
		new NoomWalkSettings(app).setUserUuid(user.uuid);
		ActivityMonitorController.getInstance(app).manuallyAddSteps(777);

		new UploadStepsAlarmReceiver().onReceive(app, new Intent(app, UploadStepsAlarmReceiver.class));
		NoomWalkSettings settings = new NoomWalkSettings(app);
		for (int i = 0; i < 100 && (user.stats == null || settings.getLastTimeUploadedDailySteps() <= 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(777, user.stats.getInt("today"));
		assertEquals(Integer.valueOf(777), user.dailySteps.get(SqlDateUtils.getSQLDateString(Calendar.getInstance())));
		assertEquals(true, settings.getLastTimeUploadedDailySteps() > 0);
	}
}
