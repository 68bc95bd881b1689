/*
 * Starts an APK download when an incoming intent carries an install URL, and once the file is
 * downloaded posts a notification whose tap opens the install intent for that file. The handler
 * passes itself as the download's progress listener, and only the completion callback does any
 * work; start, progress and failure are ignored.
 */
package com.solveren.walk.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.walk.R;
import com.lorbebex.noom.manager.ApkInstaller;
import com.lorbebex.noom.manager.DownloadFileTask;

public class InstallApkNotificationHandler implements DownloadFileTask.ProgressListener {
    private Context context;

    public InstallApkNotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the intent had an installApkUrl extra and a download was requested,
     * telling the caller the intent was consumed.
     */
    public boolean handleIntent(Intent intent) {
        String apkUrl = intent.getStringExtra("installApkUrl");
        if (apkUrl != null) {
            ApkInstaller.fetchCachedApkFromUrl(apkUrl, this, true, "com.solveren.walk");
            return true;
        }
        return false;
    }

    @Override
    public void onDownloadStarted(String url) {

    }

    @Override
    public void onDownloadProgress(int progressPercentage) {

    }

    @Override
    public void onDownloadComplete(String fileName) {
        Intent installApkForegroundIntent = ApkInstaller.getIntentToInstallFromFile(fileName);
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
        taskBuilder.addNextIntent(installApkForegroundIntent);
        PendingIntent notificationContentIntent = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon_small)
                .setContentTitle(context.getString(R.string.notification_update_apk_title))
                .setContentText(context.getString(R.string.notification_update_apk_text))
                .setContentIntent(notificationContentIntent)
                .setVibrate(new long[]{0, 500});
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the icon resource id as the notification id makes each newly completed download
        // replace the previous update notification instead of stacking.
        notificationManager.notify(R.drawable.notification_icon_small, builder.build());
    }

    @Override
    public void onDownloadFailed() {

    }
}
