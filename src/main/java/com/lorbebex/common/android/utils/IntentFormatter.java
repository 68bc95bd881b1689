/*
 * Formats an intent with each extra as key=value on one line and hands it to the flag-gated debug
 * log.
 */
package com.lorbebex.common.android.utils;

import android.content.Intent;
import android.os.Bundle;

public class IntentFormatter {

    public static void maybeDebugLogTheIntent(String tag, Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // The value is printed through its own toString.
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        DebugUtils.debugLog(tag, text.toString());
    }
}
