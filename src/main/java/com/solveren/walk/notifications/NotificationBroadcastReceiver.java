/*
 * Posts a prebuilt Notification carried in the broadcast intent under the id sent with it, such as
 * the one that ShareStepsRecordNotification schedules through AlarmManager.
 */
package com.solveren.walk.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveren.walk.gcm.NotificationUtils;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_KEY = "NOTIFICATION";
	public static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";


	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);
		// A missing id extra falls back to 0.
		final int notificationId = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);
		// the share-record notification replaces the steps record notification
		if (notificationId == NotificationUtils.SHARE_STEP_RECORD_NOTIFICATION_ID)
			StepsRecordNotification.dismissNotification(context);
        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(notificationId, notification);
	}

}
