package com.lorbebex.activitymonitor.sync;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.common.android.utils.Packages;
import com.solveren.common.utils.Flag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes over the companion app's step history: its activity monitor database is copied once,
 * before this app has a database of its own.
 */
public class ActivityMonitorDbImporter {

	/** When true, a failed copy is reported to the caller; else it is dropped quietly. */
	public static Flag<Boolean> EXCEPTION_ON_ACTIVITY_MONITOR_IMPORT_FAILURE = Flag.setValue(false);

	/**
	 * @return true when the companion app's database was copied
	 */
	public static boolean importDbFileFromNoom(Context context) throws ActivityMonitorSyncException {
		File target = context.getDatabasePath(ActivityMonitorDatabase.DATABASE_NAME);
		if (target.exists() || !SyncUtils.isNoomWalk(context)) {
			return false;
		}
		File source;
		try {
			source = context.createPackageContext(Packages.Noom.PACKAGE_NAME, 0)
					.getDatabasePath(ActivityMonitorDatabase.DATABASE_NAME);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (!source.canRead()) {
			return false;
		}

		IOException failure = null;
		try {
			copy(source, target);
		} catch (IOException e) {
			failure = e;
		}
		if (failure == null && target.length() == source.length()) {
			return true;
		}
		long targetLength = target.length();
		target.delete();
		if (EXCEPTION_ON_ACTIVITY_MONITOR_IMPORT_FAILURE.value()) {
			throw new ActivityMonitorSyncException(source.length(), targetLength, failure);
		}
		return false;
	}

	private static void copy(File source, File target) throws IOException {
		target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
