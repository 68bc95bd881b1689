package com.lorbebex.activitymonitor;

import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * The step total of one day, as the history, the statistics and the uploads read it.
 */
public class ActivityDaySummary {

	private final UUID uuid;
	private final Calendar date;
	private int totalStepCount;

	public ActivityDaySummary(UUID uuid, Calendar date, int totalStepCount) {
		this.uuid = uuid;
		this.date = date;
		this.totalStepCount = totalStepCount;
	}

	public UUID getUuid() {
		return uuid;
	}

	public Calendar getDate() {
		return date;
	}

	public int getTotalStepCount() {
		return totalStepCount;
	}

	public void setTotalStepCount(int totalStepCount) {
		this.totalStepCount = totalStepCount;
	}

	public boolean isPartOfThisDay(Calendar time) {
		return SqlDateUtils.timestampsAreOnTheSameDay(date, time);
	}
}
