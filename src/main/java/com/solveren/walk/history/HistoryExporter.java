/*
 * Writes the daily step history to a CSV file in the app's cache directory and returns that file,
 * which HistoryActivity then shares. The summaries are fetched once in the constructor and
 * exportToFile writes that list, creating a new temp file on each call.
 */
package com.solveren.walk.history;

import android.content.Context;

import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryExporter {

	/**
	 * A fixed US locale keeps the date digits and format the same whatever the device locale is.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static final String SEPARATOR = ", ";
	
	private final Context context;
	private final List<ActivityDaySummary> history;
	
	public HistoryExporter(Context context) {
		this.context = context;
        ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
		ActivityCache activityCache = ActivityCache.getInstance(db);
        history = activityCache.getDailySummaries();
	}
	
	public File exportToFile() throws IOException {
		File file = getTempFile();
		// Writes a header line, then one "yyyy-MM-dd, steps" line per day in list order.
		// A failed write still closes the file and leaves no partial export behind.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			writer.write("date, steps");
			writer.newLine();
			for (ActivityDaySummary summary : history) {
				writer.write(getDayLine(summary));
				writer.newLine();
			}
			writer.flush();
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			writer.close();
		}
		return file;
	}
	
	private File getTempFile() throws IOException {
		// createTempFile inserts a unique part between the prefix and the .csv suffix, so repeated
		// exports don't overwrite each other.
		File tempFile = File.createTempFile("noom-walk-history", ".csv", context.getCacheDir());
		// Passing false for ownerOnly makes the file readable by every user, not only its owner.
		tempFile.setReadable(true, false);
		return tempFile;
	}
	
	private String getDayLine(ActivityDaySummary summary) {
		StringBuilder sb = new StringBuilder();
		sb.append(DATE_FORMAT.format(summary.getDate().getTime()));
		sb.append(SEPARATOR);
		// The count is appended as a plain integer with no digit grouping, so 12345 steps gives
		// the field 12345 and the comma separator stays unambiguous.
		sb.append(summary.getTotalStepCount());
		return sb.toString();
	}
	
}
