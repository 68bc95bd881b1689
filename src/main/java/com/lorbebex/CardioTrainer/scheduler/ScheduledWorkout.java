package com.lorbebex.CardioTrainer.scheduler;

import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.noom.trainer.schedule.model.ScheduledWorkoutModel;
import com.lorbebex.noom.trainer.schedule.model.TimeOfDayModel;

import java.util.Calendar;

/**
 * A class to define values for a scheduled workout.
 */
public class ScheduledWorkout {
    /**
     * Sentinel for "no reminder". Every other value, 0 included, means a reminder; 0 fires at the
     * start time itself.
     */
    public static final int NO_REMINDER_VALUE = -1;

    private ExerciseType exerciseType;
    private Calendar startTime;
    private int reminderInMinutes;
    private double distanceInMeters;
    private long durationInMillis;

    /**
     * A scheduled workout object that holds information about a scheduled workout
     * @param exerciseType - The type of exercise for this workout
     * @param startTime - The start time of the scheduled workout
     * @param reminderInMinutes - The amount of minutes before to send a notification for this workout
     * @param distanceInMeters - The distance in meters of the workout
     * @param durationInMillis - The duration in millis of the workout
     */
    public ScheduledWorkout(ExerciseType exerciseType, Calendar startTime, int reminderInMinutes, double distanceInMeters, long durationInMillis) {
        this.exerciseType = exerciseType;
        this.startTime = startTime;
        this.reminderInMinutes = reminderInMinutes;
        this.distanceInMeters = distanceInMeters;
        this.durationInMillis = durationInMillis;
    }

    /**
     * Get the exercise type
     */
    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    /**
     * Get the scheduled time of the workout as a calendar object for this week
     * This uses the current time as basis for the week and uses only day of week, hour, minute, second and millisecond.
     */
    public Calendar calculateExpectedStartTimeForCurrentWeek() {
        // A new Calendar is built on each call, so callers may modify the result. It can lie
        // earlier than now within the current week.
        Calendar now = Calendar.getInstance();

        TimeUtils.transferFields(startTime, now, Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return now;
    }

    /**
     * Get the time of the reminder for this week. This is the time you should receive the reminder.
     */
    private Calendar calculateReminderTimeForCurrentWeek() {
        Calendar reminderTime;
        if (!hasReminder()) {
            reminderTime = null;
        } else {
            reminderTime = calculateExpectedStartTimeForCurrentWeek();
            // Calendar.add rolls across day and week boundaries. A Monday 00:10 start with a
            // 30-minute reminder gives Sunday 23:40.
            reminderTime.add(Calendar.MINUTE, -reminderInMinutes);
        }
        return reminderTime;
    }

    /**
     * Check if the scheduled workout has a reminder.
     */
    public boolean hasReminder() {
        return reminderInMinutes != NO_REMINDER_VALUE;
    }

    /**
     * Get the next reminder time.
     */
    public Calendar calculateNextReminderTime() {
        Calendar reminderTime = calculateReminderTimeForCurrentWeek();

        if (reminderTime == null) {
            return null;
        } else {
            Calendar now = Calendar.getInstance();
            // A reminder time equal to now counts as passed; it moves ahead a week at a time until
            // it is after now. Returns null when there is no reminder.
            while (!reminderTime.after(now)) {
                reminderTime.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }
        return reminderTime;
    }

    public int getReminderInMinutes() {
        return reminderInMinutes;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setExerciseType(ExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }

    /**
     * Takes an int, so durations above Integer.MAX_VALUE milliseconds, about 24.8 days, cannot be
     * set here.
     */
    public void setDurationInMillis(int durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public void setReminderInMinutes(int reminderInMinutes) {
        this.reminderInMinutes = reminderInMinutes;
    }

    /**
     * exerciseType and startTime must be non-null. Only day of week, hour and minute of startTime
     * are carried; the date, seconds and milliseconds are dropped.
     */
    public ScheduledWorkoutModel toModel() {
        ScheduledWorkoutModel workout = new ScheduledWorkoutModel(
                exerciseType.getStringRepresentation(),
                startTime.get(Calendar.DAY_OF_WEEK),
                getStartTimeAsTimeOfDay(),
                reminderInMinutes,
                distanceInMeters,
                durationInMillis
        );
        return workout;
    }

    public TimeOfDayModel getStartTimeAsTimeOfDay() {
        return new TimeOfDayModel(startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE));
    }

}
