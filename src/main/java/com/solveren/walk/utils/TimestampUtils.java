package com.solveren.walk.utils;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Calendar;

public class TimestampUtils {

    /** @return how long ago the time was, such as "5 minutes ago", or its date when it is older */
    public static String getTimeStringFromTimestamp(Resources resources, Calendar timestamp) {
        return DateUtils.getRelativeTimeSpanString(timestamp.getTimeInMillis(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
