/*
 * Posts an immediate notification showing the new step total whenever a record is set, at most
 * once per day through a persisted flag and only when notifications are enabled. Tapping it opens
 * HomeActivity with a NOTIFICATION_TYPE extra of STEPS_RECORD. NotificationBroadcastReceiver calls
 * dismissNotification, which cancels the notification by id, just before posting the share-record
 * notification.
 */
package com.solveren.walk.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.gcm.NotificationUtils;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryHelper;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

import java.text.NumberFormat;

public class StepsRecordNotification implements ActivityMonitorController.OnNewRecordListener {

    /**
     * Value put under the NOTIFICATION_TYPE extra.
     */
    private static final String STEPS_RECORD = "STEPS_RECORD";
    private Context context;

    public StepsRecordNotification(Context context) {
        this.context = context;
    }

    @Override
    public void onNewRecord(final int totalSteps) {
        final ActivityMonitorSettings amSettings = new ActivityMonitorSettings(context);
        // The daily flag is checked first; the record count must be at least one, and
        // notifications must be enabled in the app settings.
        final boolean shouldNotify = !amSettings.getHasAlreadyReceivedRecordNotificationToday()
                && amSettings.getRecordStepsForDay() >= 1
                && new NoomWalkSettings(context).shouldShowNotifications();
        if(shouldNotify)
            createNotification(totalSteps);
    }

    private static final int NOTIFICATION_ID = NotificationUtils.STEP_RECORD_NOTIFICATION_ID;

    private void createNotification(int newRecord) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        // The title, the locale-formatted count and the text that embeds the count are all built
        // from newRecord.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setLargeIcon(icon)
                        .setContentTitle(context.getString(R.string.notification_steps_record_title))
                        .setContentInfo(NumberFormat.getInstance().format(newRecord))
                        .setSmallIcon(R.drawable.notification_icon_small)
                        .setContentText(context.getString(R.string.notification_steps_record_text, newRecord))
                        .setAutoCancel(true);
        Intent notifIntent = new Intent(context, HomeActivity.class);
        notifIntent.putExtra("NOTIFICATION_TYPE", STEPS_RECORD);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // Set only after posting, so any later record the same day fails the check in onNewRecord.
        new ActivityMonitorSettings(context).setHasAlreadyReceivedRecordNotificationToday(true);
        FlurryHelper.logFlurryEvent(context, "New Step Record");
    }

    /**
     * Cancels by id only; it does nothing if the notification is not showing.
     */
    public static void dismissNotification(Context context){
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

}
