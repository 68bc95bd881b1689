/*
 * Wraps a SettingsHelper over the "GlobalPreference" preferences file and exposes typed getters
 * and setters for monitor state, user profile values, step goals, stored timestamps and daily
 * record flags. The constructor registers each key with the helper before any getter or setter
 * runs. Each getter passes its own fallback to the helper for the case where no value is stored.
 * Change listeners are passed straight through to the helper.
 */
package com.lorbebex.activitymonitor.settings;

import android.content.Context;

import com.solveren.android.pedometer.R;
import com.lorbebex.common.android.utils.SettingsHelper;

public class ActivityMonitorSettings {

	/**
	 * Shared by getTargetSteps and getActivityGoal, so both read 2000 until their own key is
	 * stored, even though they use separate keys.
	 */
	private static final int DEFAULT_ACTIVITY_GOAL = 2000;
	private static final float DEFAULT_STRIDE_LENGTH_IN_METERS = 0.75f;
	private static final int DEFAULT_WEIGHT_IN_KG = 80;

	/**
	 * Stride bounds for callers that check input; setStrideLengthInMeters stores whatever value it
	 * is given.
	 */
	public static final float MINIMUM_STRIDE_LENGTH_IN_METERS = .3f;
	public static final float MAXIMUM_STRIDE_LENGTH_IN_METERS = 1.5f;

	private final String PREFERENCES_FILE_NAME = "GlobalPreference";
	private final Context appContext;

	private final SettingsHelper settings;

	public ActivityMonitorSettings(Context context) {
		this.appContext = context;
		// Each key read or written by a method below is registered in this chain, and the chain's
		// final result is the helper kept in settings.
		this.settings = new SettingsHelper(appContext, PREFERENCES_FILE_NAME)
			.addSetting(R.string.key_activity_monitor_active)
			.addSetting(R.string.key_show_notification)
			.addSetting(R.string.key_use_imperial_units)
			.addSetting(R.string.key_weight_in_kg)
			.addSetting(R.string.key_stride_length_in_meters)
			.addSetting(R.string.key_activity_goal)
			.addSetting(R.string.key_periodic_alarm_timestamp)
			.addSetting(R.string.key_accelerometer_works_with_screen_off)
			.addSetting(R.string.key_proximity_started_transparent_activity_time_stamp)
			.addSetting(R.string.key_time_of_last_send_event)
			.addSetting(R.string.key_target_steps)
			.addSetting(R.string.key_record_steps)
			.addSetting(R.string.key_record_steps_notification)
			.addSetting(R.string.key_share_steps_record_notification);
	}

	public boolean getIsActivityMonitorActive() {
		// Needs both the stored flag, which is true when unset, and a positive target; for
		// example, a target of 0 makes this false even while the flag is true.
		return settings.getBoolean(R.string.key_activity_monitor_active, true) && getTargetSteps() > 0;
	}

	public void setIsActivityMonitorActive(boolean activityMonitorIsActive) {
		settings.setBoolean(R.string.key_activity_monitor_active, activityMonitorIsActive);
	}

	public int getTargetSteps() {
		return settings.getInt(R.string.key_target_steps, DEFAULT_ACTIVITY_GOAL);
	}

	public void setTargetSteps(int targetSteps) {
		settings.setInt(R.string.key_target_steps, targetSteps);
	}

	public boolean getShowNotifications() {
		return settings.getBoolean(R.string.key_show_notification, true);
	}

	public void setShowNotifications(boolean showNotifications) {
		settings.setBoolean(R.string.key_show_notification, showNotifications);
	}

	public boolean getUseImperialUnits() {
		return settings.getBoolean(R.string.key_use_imperial_units, true);
	}

	public void setUseImperialUnits(boolean useImperialUnits) {
		settings.setBoolean(R.string.key_use_imperial_units, useImperialUnits);
	}

	public float getWeightInKg() {
		// The int default 80 widens to 80.0f for the float lookup.
		return settings.getFloat(R.string.key_weight_in_kg, DEFAULT_WEIGHT_IN_KG);
	}

	public void setWeightInKg(float weightInKg) {
		settings.setFloat(R.string.key_weight_in_kg, weightInKg);
	}

	public double getStrideLengthInMeters() {
		// The value is kept as a float, so the double returned has only float precision; the
		// setter narrows the same way.
		return settings.getFloat(R.string.key_stride_length_in_meters, DEFAULT_STRIDE_LENGTH_IN_METERS);
	}

	public void setStrideLengthInMeters(double strideLength) {
		settings.setFloat(R.string.key_stride_length_in_meters, (float) strideLength);
	}

	public int getActivityGoal() {
		return settings.getInt(R.string.key_activity_goal, DEFAULT_ACTIVITY_GOAL);
	}

	public void setActivityGoal(int goalInSteps) {
		settings.setInt(R.string.key_activity_goal, goalInSteps);
	}

	public long getPeriodicAlarmTimestamp() {
		// Returns 0 when no timestamp has been stored.
		return settings.getLong(R.string.key_periodic_alarm_timestamp, 0L);
	}

	public void setPeriodicAlarmTimestamp(long alarmTimestamp) {
		settings.setLong(R.string.key_periodic_alarm_timestamp, alarmTimestamp);
	}

	public void addOnSettingChangedListener(SettingsHelper.OnSettingChangedListener listener) {
		settings.addOnSettingChangedListener(listener);
	}

	public void removeOnSettingChangedListener(SettingsHelper.OnSettingChangedListener listener) {
		settings.removeOnSettingChangedListener(listener);
	}

	public void setAccelerometerWorksWithScreenOff(boolean worksWithScreenOff) {
		settings.setBoolean(R.string.key_accelerometer_works_with_screen_off, worksWithScreenOff);
	}

	public boolean getAccelerometerWorksWithScreenOff() {
		// The fallback is true, so an untested device reads as working; use
		// hasAccelerometerBeenTested to tell the two apart.
		return settings.getBoolean(R.string.key_accelerometer_works_with_screen_off, true);
	}

	public boolean hasAccelerometerBeenTested() {
		// Tests whether the key is present rather than its value, which the getter cannot reveal
		// because it falls back to true.
		return settings.hasSetting(R.string.key_accelerometer_works_with_screen_off);
	}

	public long getProximityStartedTransparentActivityTimestamp() {
		return settings.getLong(R.string.key_proximity_started_transparent_activity_time_stamp, 0);
	}

	public void setProximityStartedTransparentActivityTimestamp(long timeStamp) {
		settings.setLong(R.string.key_proximity_started_transparent_activity_time_stamp, timeStamp);
	}

	public long getTimeOfLastSendEvent() {
		return settings.getLong(R.string.key_time_of_last_send_event, 0L);
	}

	public void setTimeOfLastSendEvent(long timeStampInMillis) {
		settings.setLong(R.string.key_time_of_last_send_event, timeStampInMillis);
	}

	public int getRecordStepsForDay() {
		// Returns 0 until a record is stored, so any positive daily total beats the default.
		return settings.getInt(R.string.key_record_steps, 0);
	}

	public void setRecordStepsForDay(int recordSteps) {
		settings.setInt(R.string.key_record_steps, recordSteps);
	}

	public boolean getHasAlreadyReceivedRecordNotificationToday() {
	// Returns false until a true value has been stored.
	return settings.getBoolean(R.string.key_record_steps_notification, false);
	}

	public void setHasAlreadyReceivedRecordNotificationToday(boolean isNotificationReceived) {
		settings.setBoolean(R.string.key_record_steps_notification, isNotificationReceived);
	}

	public void setHasAlreadyScheduledShareRecordNotificationToday(boolean fired) {
		settings.setBoolean(R.string.key_share_steps_record_notification, fired);
	}

	public boolean getHasAlreadyScheduledShareRecordNotificationToday() {
		return settings.getBoolean(R.string.key_share_steps_record_notification, false);
	}
}
