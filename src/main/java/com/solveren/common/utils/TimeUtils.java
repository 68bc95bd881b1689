package com.solveren.common.utils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.Calendar;

public class TimeUtils {

    /** @return how many calendar days lie between the date and today (0 for today) */
    public static int getHowManyDaysAgo(LocalDate date) {
        return (int) ChronoUnit.DAYS.between(date, DateUtils.getLocalDateFromTimeInMillis(System.currentTimeMillis()));
    }

    /** @return the time at the start of the given hour on the local day of {@code timeInMillis} */
    public static long getTimeAtHourOfDay(long timeInMillis, int hourOfDay) {
        Calendar calendar = DateUtils.getCalendarFromTimeInMillis(timeInMillis);
        DateUtils.setToBeginningOfDay(calendar);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        return calendar.getTimeInMillis();
    }

    /** @return the start of the day; the month counts from Calendar.JANUARY */
    public static Calendar getCalendarForDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }
}
