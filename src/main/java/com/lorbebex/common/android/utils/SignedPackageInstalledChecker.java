package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SignedPackageInstalledChecker {

    /** @return whether the package is installed and signed with the same certificate as this app */
    public static boolean checkForPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return packageManager.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
