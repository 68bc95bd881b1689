/*
 * A broadcast receiver passes each received intent to listeners held in one static list, so
 * registration lasts for the process and callers read the referrer extra with the helper.
 */
package com.lorbebex.common.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives com.android.vending.INSTALL_REFERRER after an install from the store and hands it to
 * the registered listeners.
 */
public class AndroidMarketReferrerTracker extends BroadcastReceiver {

    public interface OnBroadcastReceivedListener {
        void onReceive(Context context, Intent intent);
    }

    /**
     * The copy-on-write list lets a listener register while onReceive is looping without breaking
     * the loop.
     */
    private static final List<OnBroadcastReceivedListener> listeners = new CopyOnWriteArrayList<OnBroadcastReceivedListener>();

    public static void registerListener(OnBroadcastReceivedListener listener) {
        listeners.add(listener);
    }

    public static String getMarketReferrerStringFromIntent(Intent intent) {
        // Null when the broadcast carries no referrer extra.
        return intent.getStringExtra("referrer");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (OnBroadcastReceivedListener listener : listeners) {
            listener.onReceive(context, intent);
        }
    }
}
