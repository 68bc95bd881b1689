// Stand-in for Google Play services' old GooglePlusUtil (sign-in services are not rebuilt): the error
// dialog names the error code.
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlusUtil {

    private GooglePlusUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google+ error " + errorCode).create();
    }
}
