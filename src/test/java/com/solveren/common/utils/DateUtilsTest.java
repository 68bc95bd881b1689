package com.solveren.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest {

    private final TimeZone defaultTimeZone = TimeZone.getDefault();
    private final TimeZone newYork = TimeZone.getTimeZone("America/New_York");

    @Before
    public void useATimeZoneWithDaylightSaving() {
        TimeZone.setDefault(newYork);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultTimeZone);
    }

    private Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = new GregorianCalendar(newYork);
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    @Test
    public void dayDifferenceCountsCalendarDays() {
        // Forty minutes apart across a month end, and 35.5 hours apart across the spring-forward night.
        assertEquals(1, DateUtils.getDayDifference(at(2024, Calendar.MARCH, 31, 23, 30), at(2024, Calendar.APRIL, 1, 0, 10)));
        assertEquals(2, DateUtils.getDayDifference(at(2024, Calendar.MARCH, 9, 12, 0), at(2024, Calendar.MARCH, 11, 0, 30)));
        assertEquals(-6, DateUtils.getDayDifference(at(2024, Calendar.MARCH, 14, 8, 0), at(2024, Calendar.MARCH, 8, 8, 0)));
    }

    @Test
    public void timeAtHourOfDayIsOnTheSameLocalDayOnADaylightSavingDay() {
        long afternoon = at(2024, Calendar.MARCH, 10, 15, 20).getTimeInMillis();

        assertEquals(at(2024, Calendar.MARCH, 10, 22, 0).getTimeInMillis(), TimeUtils.getTimeAtHourOfDay(afternoon, 22));
    }
}
