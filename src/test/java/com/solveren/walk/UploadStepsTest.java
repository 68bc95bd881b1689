/*
 * Checks that the upload alarm sends a signed-in user's steps to the server. The test gives the
 * device 777 manual steps and calls the receiver directly. It then polls until the server's stats
 * for that user exist and the local last-upload time is set.
 */
package com.solveren.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadStepsTest extends WithServer {

	@Test
	public void theAlarmUploadsTheStatisticsAndTheDailySteps() throws Exception {
		WalkServer.User user = SocialTestSupport.addUser(server, "Ann Lee");
		Application app = RuntimeEnvironment.getApplication();
		new NoomWalkSettings(app).setUserUuid(user.uuid);
		ActivityMonitorController.getInstance(app).manuallyAddSteps(777);

		new UploadStepsAlarmReceiver().onReceive(app, new Intent(app, UploadStepsAlarmReceiver.class));
		NoomWalkSettings settings = new NoomWalkSettings(app);
		// Polls at most 100 times with 100 ms sleeps, about ten seconds. Each round idles the main
		// looper so callbacks posted by the upload can run. The loop stops as soon as the stats
		// exist and the upload time is positive.
		for (int i = 0; i < 100 && (user.stats == null || settings.getLastTimeUploadedDailySteps() <= 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(777, user.stats.getInt("today"));
		// The daily steps are keyed by the SQL date string of today, so today's 777 must appear
		// under today's key.
		assertEquals(Integer.valueOf(777), user.dailySteps.get(SqlDateUtils.getSQLDateString(Calendar.getInstance())));
		assertEquals(true, settings.getLastTimeUploadedDailySteps() > 0);
	}
}
