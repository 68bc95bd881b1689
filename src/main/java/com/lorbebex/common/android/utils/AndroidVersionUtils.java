/*
 * Tells whether the device runs API level 19 (KitKat) or newer.
 */
package com.lorbebex.common.android.utils;

import android.os.Build;

public class AndroidVersionUtils {

    public static boolean isVersionKitKatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
