// Stand-in for the GCM client library's GCMRegistrar (push messaging cannot be had here): registering
// makes a new registration id and hands it to the app as the REGISTRATION broadcast that Google's
// servers would send; the id is kept once the app's GCMIntentService has taken it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    // The stand-in serves every device.
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException when no receiver of the app takes the GCM intents. */
    public static void checkManifest(Context context) {
        for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver allowed to receive " + action);
            }
        }
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    public static void register(Context context, String... senderIds) {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra("registration_id", UUID.randomUUID().toString()));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
