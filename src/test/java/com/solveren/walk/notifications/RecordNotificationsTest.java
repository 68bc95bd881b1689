/*
 * Checks that going past the stored daily step record does two things: it posts a record
 * notification right away, and it schedules an evening alarm. Firing that alarm replaces the
 * notification with one whose tap opens the share screen. After each test, singletons are reset so
 * the controller's state does not carry over.
 */
package com.solveren.walk.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.solveren.common.utils.TimeUtils;
import com.solveren.walk.share.ShareStepRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RecordNotificationsTest {

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void aNewRecordIsNotifiedAndOfferedForSharingInTheEvening() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With a stored record of 500, adding 501 steps in one manual call crosses it.
		new ActivityMonitorSettings(app).setRecordStepsForDay(500);
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

		ActivityMonitorController.getInstance(app).manuallyAddSteps(501);
		assertEquals("501", notifications.getNotification(1004).extras.getString("android.infoText"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		long evening = TimeUtils.getTimeAtHourOfDay(System.currentTimeMillis(), 22);
		// The alarm is expected at hour 22 of today, or now if that time has passed. The
		// one-second tolerance covers the time between scheduling and this check.
		assertEquals(Math.max(evening, System.currentTimeMillis()), alarm.triggerAtTime, 1000);

		alarm.operation.send();
		// Sending the alarm only queues its handling, so the main looper is idled before the
		// notifications are read.
		ShadowLooper.idleMainLooper();
		assertNull(notifications.getNotification(1004));
		Intent share = shadowOf(notifications.getNotification(1005).contentIntent).getSavedIntent();
		assertEquals(ShareStepRecordActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("NOTIFICATION", share.getStringExtra("launchMethod"));
	}
}
