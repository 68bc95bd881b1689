package com.solveren.walk.reactnative;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solveren.walk.PeopleManager;
import com.solveren.walk.User;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.common.utils.EnumUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A basic wrapper class around Bundle that represents an event fired from the Android side or the JS side.
 */
public class ReactNativeEvent {
	/**
	 * JS must send the event type under this key, spelled exactly as a Type constant.
	 */
	private static String KEY_EVENT_TYPE = "eventType";
	private static final String RECORD_DATE_FORMAT = "yyyy-MM-dd";

	private Type type;
	private Bundle body;

	public ReactNativeEvent(@NonNull ReactNativeEvent.Type type, @Nullable Bundle body) {
		this.type = type;
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return type.name();
	}

	public Bundle getBody() {
		return body;
	}

	@Nullable
	public static ReactNativeEvent createFromBundle(@Nullable Bundle data) {
		if (data != null) {
			// An unknown or missing type yields null; the whole bundle, type key included, becomes
			// the body.
			final Type eventType = EnumUtils.safeValueOf(Type.class, data.getString(KEY_EVENT_TYPE));
			if (eventType != null)
				return new ReactNativeEvent(eventType, data);
		}
		return null;
	}

	/**
	 * Returns a {@code ReactNativeEvent} containing information for the current {@code User} with
	 * the {@code ANDROID_CURRENT_USER_UPDATE} event type.
	 */
	public static ReactNativeEvent androidCurrentUserUpdate(Context appContext) {
		final User me = PeopleManager.getCurrentUser(appContext);
		final Bundle body = new Bundle();

		body.putString("userId", me.getUserId());
		body.putString("pictureUrl", me.getPictureUrl());
		body.putString("name", me.getName());

		body.putInt("stepsToday", me.getStatistics().getStepsToday());
		body.putInt("stepsLast7Days", me.getStatistics().getStepsLastWeek());
		body.putInt("stepsAllTime", me.getStatistics().getStepsAllTime());
		// recordDays is always present: empty when there are no records, otherwise only the first
		// record day.
		Bundle[] recordDays = new Bundle[]{};

		final List<ActivityDaySummary> recordDaysValue = me.getStatistics().getRecordDays();
		if (recordDaysValue.size() > 0) {
			final ActivityDaySummary record = recordDaysValue.get(0);
			final Bundle recordDay = new Bundle();
			// Uses the default time zone and Latin digits: four-digit year, then two-digit month and
			// day, separated by dashes.
			final SimpleDateFormat recordDayFormat = new SimpleDateFormat(RECORD_DATE_FORMAT, Locale.US);
			recordDay.putInt("totalSteps", record.getTotalStepCount());
			recordDay.putString("date", recordDayFormat.format(record.getDate().getTime()));
			recordDays = new Bundle[]{recordDay};
		}
		body.putParcelableArray("recordDays", recordDays);

		return new ReactNativeEvent(Type.ANDROID_CURRENT_USER_UPDATE, body);
	}

	/**
	 * Names double as JS event names and as exported constants.
	 */
	public enum Type {
		ANDROID_CURRENT_USER_UPDATE, LOG_FLURRY_EVENT, END_TIMED_FLURRY_EVENT;
	}
}
