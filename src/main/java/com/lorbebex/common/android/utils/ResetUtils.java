package com.lorbebex.common.android.utils;

import android.app.Activity;
import android.os.Process;

public class ResetUtils {

    /** Closes the activity's task and ends the process, so that the next start begins afresh. */
    public static void shutDown(Activity activity) {
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
