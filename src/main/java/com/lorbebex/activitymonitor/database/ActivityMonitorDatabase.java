/*
 * A single shared SQLite helper that creates both tables the first time the database is opened, at
 * version 1.
 */
package com.lorbebex.activitymonitor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The activity monitor's SQLite database: one detailed row and one summary row per day.
 */
public class ActivityMonitorDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "activity_monitor.db";
	private static final int DATABASE_VERSION = 1;

	private static ActivityMonitorDatabase instance;

	/**
	 * A synchronized lazy singleton built on the application context, so every caller shares one
	 * helper and no Activity context is held.
	 */
	public static synchronized ActivityMonitorDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityMonitorDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private ActivityMonitorDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ActivityMonitorEntriesTable.CREATE_TABLE);
		db.execSQL(ActivityDailySummariesTable.CREATE_TABLE);
	}

	/**
	 * Empty: with DATABASE_VERSION at 1 there is no older schema to migrate, and raising the
	 * version alone leaves the tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
