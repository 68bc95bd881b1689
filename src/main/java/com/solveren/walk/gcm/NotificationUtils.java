/*
 * Shared helpers for the gcm notification handlers. Fixed ids let a later notify or cancel with
 * the same id replace or remove the earlier notification. The class also keeps image-loading
 * targets reachable, supplies alert defaults that stay silent at night, and builds the tap action
 * that opens a user's wall.
 */
package com.solveren.walk.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.walk.HomeActivity;
import com.solveren.walk.UserDetailsActivity;
import com.solveren.walk.settings.NoomWalkSettings;
import com.squareup.picasso.Target;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class NotificationUtils {
    public static final int NEW_FRIEND_NOTIFICATION_ID = 1000;
    public static final int NEW_COMMENT_NOTIFICATION_ID = 1001;
    public static final int NEW_HIGH_FIVE_NOTIFICATION_ID = 1002;
    public static final int NEW_APK_NOTIFICATION_ID = 1003;
    public static final int STEP_RECORD_NOTIFICATION_ID = 1004;
    public static final int SHARE_STEP_RECORD_NOTIFICATION_ID = 1005;
    public static final int NEW_REPLY_NOTIFICATION_ID = 1001;
    /**
     * Picasso holds a Target only weakly, so the handlers stay here, on the main thread, while their
     * picture loads; a garbage collection would drop their notification otherwise.
     */
    public static final Set<Target> LOADING_TARGETS = new HashSet<Target>();

    /**
     * Returns sound, vibration and lights only when loud is true and the local hour is daytime;
     * otherwise it returns 0, so the notification posts with no alert. For example, at 23:10 the
     * hour is 23, isDayTime fails and the result is 0 even when loud is true.
     */
    public static int getDaytimeAppropriateDefaults(boolean loud) {
        int optDefaults = 0;
        if (loud && isDayTime()) {
            optDefaults |= Notification.DEFAULT_SOUND;
            optDefaults |= Notification.DEFAULT_VIBRATE;
            optDefaults |= Notification.DEFAULT_LIGHTS;
        }
        return optDefaults;
    }

    /**
     * Uses the device's default time zone. Hours 8 through 22 count as day, so 07:59 and 23:00 are
     * both night.
     */
    private static boolean isDayTime() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 8 && hourOfDay < 23;
    }

    /**
     * A tap on the user's own wall opens HomeActivity alone. Any other wall opens
     * UserDetailsActivity for that uid, with its declared parent stack beneath it so that Back
     * leads to the parent. recipientUid must be non-null, because equals is called on it.
     */
    public static PendingIntent getIntentToOpenUserWall(Context context, String recipientUid) {
        Intent resultIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        NoomWalkSettings settings = new NoomWalkSettings(context);
        String myUuid = settings.getUserUuid();
        boolean isMyWall = recipientUid.equals(myUuid);

        if (isMyWall) {
            resultIntent = new Intent(context, HomeActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        } else {
            resultIntent = new Intent(context, UserDetailsActivity.class);
            resultIntent.putExtra("extra_user_id", recipientUid);
            stackBuilder.addNextIntentWithParentStack(resultIntent);
        }
        // The request code follows the wall's user, so FLAG_UPDATE_CURRENT overwrites only the
        // extras of a PendingIntent for that same wall.
        return stackBuilder.getPendingIntent(recipientUid.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
