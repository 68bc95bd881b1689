/*
 * Read-only step totals and record days shown on cards; isLive is false for StaticStepStatistics.
 */
package com.solveren.walk;

import com.lorbebex.activitymonitor.ActivityDaySummary;

import java.util.List;

public interface StepStatistics {

	public int getStepsToday();

	public int getStepsLastWeek();

	public int getStepsAllTime();

	public List<ActivityDaySummary> getRecordDays();

	public boolean isLive();

}
