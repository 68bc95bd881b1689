package com.lorbebex.activitymonitor.database;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityDaySummary;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActivityCache {

	public static interface OnNewDayListener {
		public void onSwitchToNewDay(int totalSteps);
	}

	// This is a singleton class, so long as we only have access to it
	// from the single application Context. 
	private static ActivityCache instance;

	/**
	 * Lazily creates the single cache. The database argument is used only on the first call; later
	 * calls return the existing instance and ignore it.
	 */
	public synchronized static ActivityCache getInstance(ActivityMonitorDatabase activityDatabase) {
		if (instance == null) {
			instance = new ActivityCache(activityDatabase);
		}
		return instance;
	}

	private ActivityMonitorEntriesTable activityTable;
	private ActivityDailySummariesTable summariesTable;

	private ActivityDay currentDay;
	private List<ActivityDaySummary> dailySummaries;
	private OnNewDayListener newDayListener;

	private Calendar timeOfLastFlush;

	private ActivityCache(ActivityMonitorDatabase database) {
		activityTable = new ActivityMonitorEntriesTable(database);
		summariesTable = new ActivityDailySummariesTable(database);

		// Ensure we always have a current day in our database
		currentDay = activityTable.getActivityDay(Calendar.getInstance());
		if (currentDay == null) {
			currentDay = new ActivityDay(Calendar.getInstance());
			// Writing the new day right away means the table always has a row for today after
			// construction, even if nothing is recorded before the next flush.
			flush();
		}

		// Mark this particular time as the last time we flush information 
		// to the database
		timeOfLastFlush = Calendar.getInstance();
	}

	public void setOnNewDayListener(OnNewDayListener newDayListener) {
		this.newDayListener = newDayListener;
	}

	/**
	 * Updates our current day if the timestamp given does not occur on the same date
	 * as the current day.
	 * 
	 * @param time the time of the update
	 * @return true if a new day was switched to, false otherwise
	 */
	public boolean updateCurrentDayIfNecessary(Calendar time) {
		boolean changedDays = false;
		if (currentDay != null && !currentDay.isPartOfThisDay(time)) {
			// Always flush activity data from the old current day to DB before 
			// managing a new current day
			flush();

			// Tell any listeners that we are going to a new day
			if (newDayListener != null) {
				// The listener gets the old day's total, because currentDay is replaced only after
				// this call.
				newDayListener.onSwitchToNewDay(currentDay.getTotalStepCount());
			}

			// Ensure the new current day actually exists, create
			// a new day if not.
			currentDay = activityTable.getActivityDay(time);
			changedDays = true;
		}

		// getActivityDay returns null when the table has no row for the new date. A fresh
		// in-memory day is then used, and it is not saved until the next flush.
		if (currentDay == null) {
			currentDay = new ActivityDay(time); 
			changedDays = true;
		}

		return changedDays;
	}

	private void maybeFlush() {
		// Flush if more than an hour has passed since the last flush
		Calendar flushCheck = Calendar.getInstance();
		// Flushing only happens from the record and update calls, so an idle cache can hold
		// unsaved data for longer than an hour.
		flushCheck.add(Calendar.HOUR, -1);
		if (flushCheck.after(timeOfLastFlush)) {
			flush();
		}
	}

	private boolean dailySummariesNeedsRefresh() {
		// If the daily summaries list is null or is missing the current date,
		// the daily summaries needs to be refreshed
		if (dailySummaries != null) {
			Calendar today = Calendar.getInstance();
			for (ActivityDaySummary day : dailySummaries) {
				if (day.isPartOfThisDay(today)) {
					return false;
				}
			}
		} else {
			return true;
		}

		// A list that exists but has no entry for today is stale after midnight and is reloaded.
		return true;
	}

	public List<ActivityDaySummary> getDailySummaries() {
		// If our daily summaries need to be refreshed, do so here
		if (dailySummariesNeedsRefresh()) {
			dailySummaries = summariesTable.getAllDays();
		}

		// Always update our daily summaries list for the current date object
		for (ActivityDaySummary day : dailySummaries) {
			Calendar dayDate = day.getDate();
			Calendar currentDate = currentDay.getDate();
			// The cached entry for the current day gets the in-memory total, so the list shows
			// steps not yet flushed.
			if (dayDate.equals(currentDate)) {
				day.setTotalStepCount(currentDay.getTotalStepCount());
			}
		}

		// The list itself is read-only, but its entries are the cached objects and remain mutable.
		return Collections.unmodifiableList(dailySummaries);
	}

	public int getTotalStepsSum() {
		return summariesTable.getTotalStepsSum();
	}

	public ActivityDay getCurrentDay() {
		return currentDay;
	}

	public ActivityDay getDay(Calendar day) {
		// We always prefer to return the ActivityDay object from the current
		// day, since it's the one kept in memory.
		// In particular, it will almost certainly have an up-to-date Total Step
		// count for the current day.
		if (currentDay != null && currentDay.isPartOfThisDay(day)) {
			return currentDay;
		} else {
			return activityTable.getActivityDay(day);
		}
	}

	public int getTotalStepsOnDay(Calendar date) {
		ActivityDay day = getDay(date);
		int totalStepCount = 0;
		// With no detailed day row, this falls back to the stored summary. It returns 0 when
		// neither exists.
		if (day == null) {
			ActivityDaySummary summary = summariesTable.getSummaryForDate(date);
			totalStepCount = summary != null ? summary.getTotalStepCount() : 0;
		} else {
			totalStepCount = day.getTotalStepCount();
		}

		return totalStepCount;
	}

	public void recordActivityLevel(Calendar time, int activityLevel) {
		updateCurrentDayIfNecessary(time);
		currentDay.recordActivityLevel(time, activityLevel);
		maybeFlush();
	}

	public void recordStep(Calendar time, double magnitude) {
		updateCurrentDayIfNecessary(time);
		currentDay.recordStep(time, magnitude);
		maybeFlush();
	}

	public void updateTotalStepCount(int stepCount) {
		// This does not check for a date change, so it always writes to whichever day is current.
		currentDay.setTotalStepCount(stepCount);
		maybeFlush();
	}

	public void flush() {
		activityTable.saveActivityDay(currentDay);
		summariesTable.addOrUpdateSummaryForDay(currentDay);

		timeOfLastFlush = Calendar.getInstance();
	}

	public void invalidateDailySummaries() {
		dailySummaries = null;
	}

	public Calendar getFirstDayInHistory() {
		return activityTable.getFirstDayInHistory();
	}
}
