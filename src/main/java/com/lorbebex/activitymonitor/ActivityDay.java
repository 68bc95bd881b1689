/*
 * Holds one day's step total and two per-minute arrays, each keeping the highest value seen in its
 * minute. The entries table fills and saves those arrays directly through the getters.
 */
package com.lorbebex.activitymonitor;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

/**
 * The steps of one local day: the total, and for each minute the highest activity level and the
 * highest step magnitude recorded in it.
 */
public class ActivityDay {

	public static final int MINUTES_PER_DAY = 24 * 60;

	private final Calendar date;
	private int totalStepCount;
	private final byte[] activityLevels = new byte[MINUTES_PER_DAY];
	private final float[] stepMagnitudes = new float[MINUTES_PER_DAY];

	public ActivityDay(Calendar anyTimeInTheDay) {
		// Cloned, so that setToBeginningOfDay works on a private copy and the caller's Calendar
		// keeps its time.
		date = (Calendar) anyTimeInTheDay.clone();
		DateUtils.setToBeginningOfDay(date);
	}

	public boolean isPartOfThisDay(Calendar time) {
		return SqlDateUtils.timestampsAreOnTheSameDay(date, time);
	}

	public Calendar getDate() {
		return (Calendar) date.clone();
	}

	public int getTotalStepCount() {
		return totalStepCount;
	}

	public void setTotalStepCount(int totalStepCount) {
		this.totalStepCount = totalStepCount;
	}

	public void recordActivityLevel(Calendar time, int activityLevel) {
		int minute = getMinuteOfDay(time);
		// Keeps the highest level seen in the minute, so a later, lower reading leaves the slot
		// unchanged.
		activityLevels[minute] = (byte) Math.max(activityLevels[minute], activityLevel);
	}

	public void recordStep(Calendar time, double magnitude) {
		int minute = getMinuteOfDay(time);
		stepMagnitudes[minute] = (float) Math.max(stepMagnitudes[minute], magnitude);
	}

	/**
	 * Returns the live array, not a copy: ActivityMonitorEntriesTable reads stored data into it in
	 * place.
	 */
	public byte[] getActivityLevels() {
		return activityLevels;
	}

	public float[] getStepMagnitudes() {
		return stepMagnitudes;
	}

	/**
	 * Uses only hour and minute, giving 0 to 1439; for example, 13:05 gives 13 * 60 + 5 = 785. The
	 * date is ignored, so a time from another day lands in the same slot.
	 */
	private static int getMinuteOfDay(Calendar time) {
		return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
	}
}
