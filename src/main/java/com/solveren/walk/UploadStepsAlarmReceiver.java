/*
 * On each alarm, runs both step upload tasks and then makes sure the repeating upload alarm
 * exists. scheduleUploads asks for the broadcast PendingIntent with FLAG_NO_CREATE and creates an
 * alarm only when none exists yet. Repeated calls therefore do not stack alarms.
 */
package com.solveren.walk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.solveren.common.utils.Flag;
import com.solveren.walk.serverconnection.UploadDailyStepsTask;
import com.solveren.walk.serverconnection.UploadStepStatisticsTask;

/**
 * Receives alarms for uploading steps
 */
public class UploadStepsAlarmReceiver extends BroadcastReceiver {

  /**
   * 3600 × 1000 ms = 3,600,000 ms, one hour between uploads.
   */
  public static Flag<Long> UPDATE_INTERVAL = Flag.setValue(3600 * 1000L);

  @Override
  public void onReceive(Context context, Intent intent) {
    UploadStepStatisticsTask.upload(context);
    UploadDailyStepsTask.upload(context);
    scheduleUploads(context);
  }

  public static void scheduleUploads(Context context) {
    Intent intent = new Intent(context, UploadStepsAlarmReceiver.class);
    if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
      scheduleAlarm(context);
    }
  }

  private static void scheduleAlarm(Context context) {
    Intent intent = new Intent(context, UploadStepsAlarmReceiver.class);
    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // Elapsed-realtime wakeup timing starts from now and ignores wall-clock changes; being
    // inexact, the system may batch the hourly trigger with other alarms.
    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime(), UPDATE_INTERVAL.value(), sender);
  }

}
