package com.lorbebex.activitymonitor.sync;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorbebex.common.android.utils.Packages;

/**
 * Which app this activity monitor runs in, and whether the companion app is installed.
 */
public class SyncUtils {

	public static boolean isNoomWalk(Context context) {
		return Packages.NoomWalk.PACKAGE_NAME.equals(context.getPackageName());
	}

	public static boolean isNoomInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(Packages.Noom.PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
