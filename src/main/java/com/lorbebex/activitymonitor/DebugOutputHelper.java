package com.lorbebex.activitymonitor;

import android.content.Context;
import android.view.Menu;

import com.lorbebex.common.android.utils.DebugUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The pedometer's debug trace: log lines, and a log file in the app's files folder for the
 * important ones. It does nothing unless debug output is enabled. Called from the main, timer and
 * sensor threads.
 */
public class DebugOutputHelper {

	private static final String TAG = "ActivityMonitor";
	private static final String LOG_FILE_NAME = "activity_monitor_log.txt";
	private static final long LOG_FILE_MAX_AGE_MS = 24 * 60 * 60 * 1000L;

	private PrintWriter logFile;
	private File logFilePath;
	private long logFileStartTime;

	private static boolean isEnabled() {
		return DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value();
	}

	public synchronized void print(String message, String value, boolean important) {
		if (isEnabled()) {
			DebugUtils.debugLog(TAG, message + " [" + value + "]");
			if (important) {
				writeLine(message);
			}
		}
	}

	/**
	 * Traces every reading's magnitude in g, at verbosity level 2 and above.
	 */
	public void printMagnitude(double magnitude) {
		if (isEnabled() && DebugUtils.FLAG_DEBUG_VERBOSITY_LEVEL.value() >= 2) {
			DebugUtils.debugLog(TAG, String.format("|a| = %.3f g", magnitude));
		}
	}

	public synchronized void writeLine(String line) {
		if (isEnabled() && logFile != null) {
			logFile.println(System.currentTimeMillis() + " " + line);
			logFile.flush();
		}
	}

	/**
	 * Starts a new log file when there is none yet, or the current one is a day old.
	 */
	public synchronized void maybeRestartLogFile(Context context) {
		if (isEnabled() && (logFile == null || System.currentTimeMillis() - logFileStartTime > LOG_FILE_MAX_AGE_MS)) {
			restartLogFile(context);
		}
	}

	public synchronized void restartLogFile(Context context) {
		if (logFile != null) {
			logFile.close();
			logFile = null;
		}
		if (isEnabled()) {
			logFilePath = new File(context.getFilesDir(), LOG_FILE_NAME);
			try {
				logFile = new PrintWriter(new FileWriter(logFilePath, false));
				logFileStartTime = System.currentTimeMillis();
			} catch (IOException e) {
				DebugUtils.debugLogException(TAG, e);
			}
		}
	}

	/**
	 * Shows where the log file is, when debug output is on.
	 */
	public void maybeCreateDebugMenuItem(Menu menu) {
		if (isEnabled() && logFilePath != null) {
			menu.add("Pedometer log: " + logFilePath.getAbsolutePath());
		}
	}
}
