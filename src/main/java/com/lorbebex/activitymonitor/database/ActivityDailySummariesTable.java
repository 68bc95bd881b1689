/*
 * Keeps one row per date, with a random UUID and a step total. addOrUpdateSummaryForDay upserts a
 * row from an ActivityDay, and the read methods map rows to ActivityDaySummary through the shared
 * query helper.
 */
package com.lorbebex.activitymonitor.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.solveren.common.utils.SqlDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;
import java.util.UUID;

/**
 * One light row per day with its step total, read by the history, statistics and uploads.
 */
public class ActivityDailySummariesTable {

	static final String TABLE_NAME = "activity_daily_summaries";
	/**
	 * Both uuid and date are UNIQUE, so each date has at most one row, and its UUID is fixed when
	 * that row is first inserted.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "uuid TEXT NOT NULL UNIQUE, "
			+ "date TEXT NOT NULL UNIQUE, "
			+ "total_steps INTEGER NOT NULL DEFAULT 0)";
	private static final String[] COLUMNS = { "uuid", "date", "total_steps" };

	private final ActivityMonitorDatabase database;

	public ActivityDailySummariesTable(ActivityMonitorDatabase database) {
		this.database = database;
	}

	/**
	 * @return every stored day, newest first; empty when there is none
	 */
	public List<ActivityDaySummary> getAllDays() {
		return query(null, null, "date DESC");
	}

	/**
	 * COALESCE makes an empty table return 0 instead of NULL, so the single result row always
	 * holds a readable integer.
	 */
	public int getTotalStepsSum() {
		Cursor cursor = database.getReadableDatabase().rawQuery(
				"SELECT COALESCE(SUM(total_steps), 0) FROM " + TABLE_NAME, null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return the summary of the given date, or null when there is none
	 */
	public ActivityDaySummary getSummaryForDate(Calendar date) {
		// The date column is matched as text against the output of getSQLDateString. Because date
		// is UNIQUE, at most one row matches.
		List<ActivityDaySummary> days = query("date = ?",
				new String[] { SqlDateUtils.getSQLDateString(date) }, null);
		return days.isEmpty() ? null : days.get(0);
	}

	public void addOrUpdateSummaryForDay(ActivityDay day) {
		String date = SqlDateUtils.getSQLDateString(day.getDate());
		ContentValues values = new ContentValues();
		values.put("total_steps", day.getTotalStepCount());
		// Updates first. When no row has this date, update returns 0 and a row is inserted with a
		// fresh UUID. An existing row keeps its UUID, and only its total changes.
		if (database.getWritableDatabase().update(TABLE_NAME, values, "date = ?", new String[] { date }) == 0) {
			values.put("uuid", UUID.randomUUID().toString());
			values.put("date", date);
			database.getWritableDatabase().insert(TABLE_NAME, null, values);
		}
	}

	private List<ActivityDaySummary> query(String selection, String[] selectionArgs, String orderBy) {
		List<ActivityDaySummary> days = new ArrayList<ActivityDaySummary>();
		Cursor cursor = database.getReadableDatabase().query(TABLE_NAME, COLUMNS, selection,
				selectionArgs, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow COLUMNS: 0 is uuid, 1 is date, 2 is total_steps.
				days.add(new ActivityDaySummary(UUID.fromString(cursor.getString(0)),
						SqlDateUtils.getCalendarFromLocalDateString(cursor.getString(1)), cursor.getInt(2)));
			}
		} finally {
			cursor.close();
		}
		return days;
	}
}
