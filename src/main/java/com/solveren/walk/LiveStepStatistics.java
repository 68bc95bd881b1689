/*
 * Answers StepStatistics queries by forwarding each getter straight to the given calculator, and
 * marks the figures as live.
 */
package com.solveren.walk;

import com.lorbebex.activitymonitor.ActivityDaySummary;

import java.util.List;

public class LiveStepStatistics implements StepStatistics {

    private StepStatisticsCalculator calculator;

    public LiveStepStatistics(StepStatisticsCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public int getStepsToday() {
        return calculator.getStepsToday();
    }

    @Override
    public int getStepsLastWeek() {
        return calculator.getStepsLastWeek();
    }

    @Override
    public int getStepsAllTime() {
        return calculator.getStepsAllTime();
    }

    @Override
    public List<ActivityDaySummary> getRecordDays() {
        return calculator.getRecordDays();
    }

    @Override
    public boolean isLive() {
        return true;
    }

}
