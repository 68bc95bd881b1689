/*
 * Listens for new daily step records and schedules an alarm broadcast to
 * NotificationBroadcastReceiver that carries a ready-built "share your record" notification. A
 * persisted flag limits this to once per day. The alarm aims at hour 22 of today and fires at once
 * if that time has passed. Tapping the notification opens ShareStepRecordActivity, marked as
 * launched from a notification. dismissNotification and showTestNotification use the same id
 * directly, and the receiver checks that id to clear the plain record notification first.
 */
package com.solveren.walk.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.solveren.common.utils.TimeUtils;
import com.solveren.walk.R;
import com.solveren.walk.gcm.NotificationUtils;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.share.ShareStepRecordActivity;
import com.solveren.walk.utils.FlurryHelper;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

public class ShareStepsRecordNotification implements ActivityMonitorController.OnNewRecordListener {

    private Context context;

    /**
     * Hour passed to TimeUtils.getTimeAtHourOfDay to pick today's delivery time.
     */
    private static int TARGET_HOUR = 22;

    public ShareStepsRecordNotification(Context context) {
        this.context = context;
    }

    @Override
    public void onNewRecord(final int totalSteps) {
        final ActivityMonitorSettings amSettings = new ActivityMonitorSettings(context);
        // All three must hold: notifications are enabled in the app settings, nothing has been
        // scheduled yet today, and the day's record count is at least one; totalSteps plays no
        // part here.
        final boolean shouldNotify = new NoomWalkSettings(context).shouldShowNotifications()
                && !new ActivityMonitorSettings(context).getHasAlreadyScheduledShareRecordNotificationToday()
                && amSettings.getRecordStepsForDay() >= 1;
        if (shouldNotify) {
	        final Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);
	        // The notification is built now, at scheduling time, so its title, text and tap intent
	        // are fixed before the alarm fires.
	        notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_KEY, createNotification(context));
	        notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID_KEY, NOTIFICATION_ID);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending broadcast and
	        // overwrites its extras instead of creating another one.
	        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT);

            long notifyTime = TimeUtils.getTimeAtHourOfDay(System.currentTimeMillis(), TARGET_HOUR);
            // Example: a record reached at 23:15 finds the hour-22 time already past, so
            // notifyTime becomes now and the alarm goes off right away.
            if(notifyTime < System.currentTimeMillis())
                notifyTime = System.currentTimeMillis();

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at this wall-clock time even if the device is asleep.
            am.set(AlarmManager.RTC_WAKEUP, notifyTime, pIntent);

            // Set only after the alarm is scheduled, so later records on the same day fail the
            // check in shouldNotify.
            new ActivityMonitorSettings(context).setHasAlreadyScheduledShareRecordNotificationToday(true);

            FlurryHelper.logFlurryEvent(context, "Step Record Sharing - notification scheduled");
        }
    }

    /**
     * Same id that NotificationBroadcastReceiver compares against before dismissing the steps
     * record notification.
     */
    private static final int NOTIFICATION_ID = NotificationUtils.SHARE_STEP_RECORD_NOTIFICATION_ID;

    private static Notification createNotification(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setLargeIcon(icon)
                        .setContentTitle(context.getString(R.string.notification_share_steps_record_title))
                        .setSmallIcon(R.drawable.notification_icon_small)
                        .setContentText(context.getString(R.string.notification_share_steps_record_text))
                        .setAutoCancel(true);
        Intent notificationIntent = new Intent(context, ShareStepRecordActivity.class);
        // The launch method is passed as the enum constant's name string.
        notificationIntent.putExtra("launchMethod", ShareStepRecordActivity.LaunchMethod.NOTIFICATION.name());

        // FLAG_CANCEL_CURRENT cancels any earlier matching activity pending intent and creates a
        // fresh one with these extras.
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(notificationPendingIntent);
        return mBuilder.build();
    }

    public static void dismissNotification(Context context){
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
    }

    /**
     * Posts immediately, skipping the settings checks, the daily flag and the alarm.
     */
    public static void showTestNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, createNotification(context));
    }
}
