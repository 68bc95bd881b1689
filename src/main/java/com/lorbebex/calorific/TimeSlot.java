/*
 * Maps an hour of day to a meal slot measured in hours from a wake-up hour. getNextTimeSlot finds
 * the first slot whose offset is still ahead, and getCurrentTimeSlot steps back one slot from
 * that, wrapping around.
 */
package com.lorbebex.calorific;

public enum TimeSlot {

	// Meal times as hour offsets from the wake-up hour, in chronological order.
	BREAKFAST(0), MORNING_SNACK(2), LUNCH(4), AFTERNOON_SNACK(7), DINNER(10), EVENING_SNACK(12);

	private final int mealTimeHourOffset;
	private TimeSlot(int meanMealTime) {
		mealTimeHourOffset = meanMealTime;
	}

	public int getHourOfDay(int wakeUpHourOfDay) {
		return mealTimeHourOffset + wakeUpHourOfDay;
	}

	public static TimeSlot getCurrentTimeSlot(int currentHourOfDay, int wakeUpHourOfDay) {
		TimeSlot nextTimeSlot = getNextTimeSlot(currentHourOfDay, wakeUpHourOfDay);
		int numSlots = TimeSlot.values().length;
		// Stepping back from BREAKFAST wraps to EVENING_SNACK; for example, offset 3 gives LUNCH
		// as next, so MORNING_SNACK is current.
		int indexCurrentTimeSlot = (nextTimeSlot.ordinal() - 1 + numSlots) % numSlots;
		return TimeSlot.values()[indexCurrentTimeSlot];
	}

	public static TimeSlot getNextTimeSlot(int currentHourOfDay, int wakeUpHourOfDay) {
		// Adding 24 keeps the offset in 0..23 for hours before waking; for example, hour 5 with
		// wake-up 7 gives 22.
		int hourOffset = (currentHourOfDay - wakeUpHourOfDay + 24) % 24;

		for (TimeSlot t : TimeSlot.values()) {
			if (hourOffset < t.mealTimeHourOffset) {
				return t;
			}
		}

		// Offsets of 12 or more have no later slot, so the next one wraps to BREAKFAST.
		return TimeSlot.BREAKFAST;
	}

	public boolean isASnack() {
		return (this == AFTERNOON_SNACK || this == MORNING_SNACK || this == EVENING_SNACK);
	}

	public static TimeSlot safeValueOf(String timeSlotName) {
		// Returns null for null or for any name that is not a constant, instead of throwing.
		TimeSlot returnV = null;
		if (timeSlotName != null) {
			try {
				returnV = TimeSlot.valueOf(timeSlotName);
			} catch (IllegalArgumentException ignore) {}
		}
		return returnV;
	}
}
