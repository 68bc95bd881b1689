package com.solveren.common.utils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.Calendar;

public class DateUtils {

    public static Calendar getCalendarFromTimeInMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /** The calendar's own date, in its own time zone. */
    public static LocalDate getLocalDateFromCalendar(Calendar calendar) {
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The local date of the time, in the default time zone. */
    public static LocalDate getLocalDateFromTimeInMillis(long timeInMillis) {
        return getLocalDateFromCalendar(getCalendarFromTimeInMillis(timeInMillis));
    }

    /** @return the number of calendar days from the date of {@code from} to the date of {@code to} */
    public static int getDayDifference(Calendar from, Calendar to) {
        return (int) ChronoUnit.DAYS.between(getLocalDateFromCalendar(from), getLocalDateFromCalendar(to));
    }

    public static void setToBeginningOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void addDaysToDate(Calendar calendar, int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }
}
