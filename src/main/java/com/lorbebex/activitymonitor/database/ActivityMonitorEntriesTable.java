/*
 * Stores each day as one row keyed by its date string, holding the total and a blob that packs the
 * day's per-minute arrays. saveActivityDay writes the row whole, replacing any older one, and
 * getActivityDay rebuilds an ActivityDay from it.
 */
package com.lorbebex.activitymonitor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbebex.activitymonitor.ActivityDay;
import com.solveren.common.utils.SqlDateUtils;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * One row per day with its total and its per-minute activity data.
 */
public class ActivityMonitorEntriesTable {

	static final String TABLE_NAME = "activity_monitor_entries";
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "date TEXT NOT NULL UNIQUE, "
			+ "total_steps INTEGER NOT NULL DEFAULT 0, "
			+ "activity_data BLOB)";

	private final ActivityMonitorDatabase database;

	public ActivityMonitorEntriesTable(ActivityMonitorDatabase database) {
		this.database = database;
	}

	/**
	 * @return the stored day, or null when the table has no row for its date
	 */
	public ActivityDay getActivityDay(Calendar day) {
		Cursor cursor = database.getReadableDatabase().query(TABLE_NAME,
				new String[] { "total_steps", "activity_data" }, "date = ?",
				new String[] { SqlDateUtils.getSQLDateString(day) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ActivityDay activityDay = new ActivityDay(day);
			activityDay.setTotalStepCount(cursor.getInt(0));
			// A null blob leaves both arrays at zero, so only the total is restored.
			byte[] data = cursor.getBlob(1);
			if (data != null) {
				// The blob holds 1440 level bytes followed by 1440 floats. get fills the levels
				// and moves the position to 1440, so the float view starts at the magnitudes.
				ByteBuffer buffer = ByteBuffer.wrap(data);
				buffer.get(activityDay.getActivityLevels());
				buffer.asFloatBuffer().get(activityDay.getStepMagnitudes());
			}
			return activityDay;
		} finally {
			cursor.close();
		}
	}

	public void saveActivityDay(ActivityDay day) {
		// Uses 5 bytes per minute, 1 for the level and 4 for the float: 1440 * 5 = 7200 bytes. The
		// byte put moves the position to 1440, and the float view writes the remaining 5760 bytes.
		ByteBuffer data = ByteBuffer.allocate(ActivityDay.MINUTES_PER_DAY * 5);
		data.put(day.getActivityLevels());
		data.asFloatBuffer().put(day.getStepMagnitudes());

		ContentValues values = new ContentValues();
		values.put("date", SqlDateUtils.getSQLDateString(day.getDate()));
		values.put("total_steps", day.getTotalStepCount());
		values.put("activity_data", data.array());
		// CONFLICT_REPLACE on the UNIQUE date makes a second save of the same day replace its row.
		database.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the start of the earliest stored day, or null when the table is empty
	 */
	public Calendar getFirstDayInHistory() {
		Cursor cursor = database.getReadableDatabase().rawQuery(
				"SELECT MIN(date) FROM " + TABLE_NAME, null);
		try {
			// MIN on an empty table still returns one row, holding NULL, hence the isNull check
			// before parsing.
			return cursor.moveToFirst() && !cursor.isNull(0)
					? SqlDateUtils.getCalendarFromLocalDateString(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
