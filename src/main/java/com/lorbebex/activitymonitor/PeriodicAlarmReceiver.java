/*
 * Each alarm starts the step count service for one round and then arms the next alarm. Rounds
 * therefore recur as a chain of one-shot alarms, about RUN_EVERY_MS apart.
 */
package com.lorbebex.activitymonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a background counting round every LowPowerDetector.RUN_EVERY_MS, and arms the next one.
 */
public class PeriodicAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PeriodicStepCountService.start(context);
		scheduleNextPedometerAlarm(context);
	}

	public static void scheduleNextPedometerAlarm(Context context) {
		long nextAlarm = System.currentTimeMillis() + LowPowerDetector.RUN_EVERY_MS;
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
		// new alarm replaces a pending one instead of adding a second.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				new Intent(context, PeriodicAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm, sender);
	}
}
