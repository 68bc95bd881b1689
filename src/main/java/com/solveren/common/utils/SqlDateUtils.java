/*
 * Converts between Calendar values and the text forms used for SQL date and date-time fields, at
 * date-only, minute and second precision. It also has helpers for the current time in UTC,
 * same-day checks and today checks. Formatting uses the calendar's own time zone. The local
 * parsers use the default time zone and return null instead of throwing when the text does not
 * match. A new SimpleDateFormat is built on each call rather than shared.
 */
package com.solveren.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SqlDateUtils
{
    static final String LOCAL_DATE_FORMAT_STR           = "yyyy-MM-dd";
    static final String LOCAL_DATE_TIME_FORMAT_STR      = "yyyy-MM-dd HH:mm:ss";
    /**
     * Adds the numeric zone offset after the seconds, in a form such as +0100.
     */
    static final String LOCAL_DATE_TIME_FORMAT_WITH_TIMEZONE = LOCAL_DATE_TIME_FORMAT_STR + " Z";
    static final String LOCAL_DATE_TIME_MINUTE_ACCURACY_STR = "yyyy-MM-dd HH:mm";

    // Formats the time as an SQL DATETIME text value in the calendar's time zone
    public static String getSQLDateTimeString(Calendar time)
    {
        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
        localFormat.setTimeZone(time.getTimeZone());
        return localFormat.format(time.getTime());
    }

    public static String getFullIsoDateTimeString(Calendar time)
    {
        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_WITH_TIMEZONE);
        localFormat.setTimeZone(time.getTimeZone());
        return localFormat.format(time.getTime());
    }
    
    // Formats the time as an SQL DATE text value in the calendar's time zone
    public static String getSQLDateString(Calendar time)
    {
        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
        localFormat.setTimeZone(time.getTimeZone());
        return localFormat.format(time.getTime());
    }
    
    // use when a minute-accurate SQL date-time string is required
    public static String getSQLDateTimeStringWithMinuteAccuracy(Calendar time)
    {
        // ensure that seconds and milliseconds are zeroed
        time.set(Calendar.SECOND, 0);
        // The caller's calendar is changed here, not a copy, so it keeps the zeroed seconds and
        // milliseconds after the call.
        time.set(Calendar.MILLISECOND, 0);

        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_MINUTE_ACCURACY_STR);
        localFormat.setTimeZone(time.getTimeZone());
        return localFormat.format(time.getTime());
    }
    
    public static Calendar getCalendarFromLocalDateTimeString(String dateTime)
    {
        // The text is parsed in the default time zone, and the returned Calendar also uses the
        // default zone.
        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
        
        try
        {
            final Calendar time = Calendar.getInstance();
            time.setTime(localFormat.parse(dateTime));
            return time;
        }
        catch (ParseException e)
        {
        }
        
        return null;
    }
    
    public static Calendar getCalendarFromLocalDateString(String date)
    {
        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
        
        try
        {
            final Calendar time = Calendar.getInstance();
            time.setTime(localFormat.parse(date));
            return time;
        }
        catch (ParseException e)
        {
        }
        
        return null;
    }
    
    public static Calendar getLocalDateFromString(String calendarString)
    {
        Calendar result = null;
        
        // Empty text yields null. Otherwise the full date-time format is tried first; date-only
        // text fails it and falls through to the date format, which gives the start of that day.
        if (StringUtils.isEmpty(calendarString) == false)
        {
            result = SqlDateUtils.getCalendarFromLocalDateTimeString(calendarString);
            if (result == null)
            {
                result = SqlDateUtils.getCalendarFromLocalDateString(calendarString);
            }
        }
        
        return result;
    }
    
    // use when a minute-accurate SQL date-time string is parsed
    public static Calendar getCalendarFromSQLStringWithMinuteAccuracy(String dateTime)
    {
        final SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_MINUTE_ACCURACY_STR);
        
        try
        {
            final Calendar time = Calendar.getInstance();
            time.setTime(localFormat.parse(dateTime));
            return time;
        }
        catch (ParseException e)
        {
            // Unlike the other parsers, this one reports failure on standard output before
            // returning null.
            System.out.println("SqlDateUtils: Parsing of SQLite DATETIME field failed!");
        }
        
        return null;
    }
    
    public static boolean timestampsAreOnTheSameDay(Calendar time1, Calendar time2)
    {
        // Each field is read in its own calendar's time zone, so two calendars in different zones
        // can hold the same instant and still differ here.
        return (time1.get(Calendar.YEAR) == time2.get(Calendar.YEAR) && time1.get(Calendar.DAY_OF_YEAR) == time2.get(Calendar.DAY_OF_YEAR));
    }
    
    public static Calendar getCalendarFromUTCString(String dateTime)
    {
        try
        {
            Calendar hitTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Both the parser and the result use UTC, so text such as 2020-01-02 10:00:00 is read
            // as that UTC time, not as local time.
            SimpleDateFormat localFormatLong = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
            localFormatLong.setTimeZone(TimeZone.getTimeZone("UTC"));
            hitTimestamp.setTime(localFormatLong.parse(dateTime));
            return hitTimestamp;
        }
        catch (ParseException e)
        {
        }

        return null;
    }
	
    public static Calendar getNowInUTC()
    {
        Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        timestamp.setTime(new Date());
        return timestamp;
    }
    
    // Returns now in UTC shifted by the given offset (in seconds from GMT)
    public static Calendar getNowInUTCWithOffset(Integer gmtOffset)
    {
        Calendar now = getNowInUTC();
        // Example: an offset of 3600 moves the result one hour later, still in the UTC zone. A
        // null offset throws NullPointerException when it is unboxed.
        now.add(Calendar.SECOND, gmtOffset);
        return now;
    }
    
    public static Calendar getTodayInTimeZone(TimeZone timeZone)
    {
        final Calendar timeInTimeZone = Calendar.getInstance(timeZone);
        DateUtils.setToBeginningOfDay(timeInTimeZone);
        return timeInTimeZone;
    }

    /**
     * Tries the full, then the minute, then the date-only format. The one that matched is reused
     * for output, so the result keeps the input's precision. Null when none of them matches.
     */
    @Deprecated
    public static String addGivenDaysToDate(String startdate, int days)
    {
        Calendar c = Calendar.getInstance();
        // The order of the attempts matters, because parse can stop before the end of the text.
        // The minute or date format would accept a full date-time string and drop its seconds or
        // time, so the most precise format is tried first.
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_DATE_TIME_FORMAT_STR);
        Date dateObject = convertFromString(startdate, format);
        if(dateObject == null)
        {
            format = new SimpleDateFormat(LOCAL_DATE_TIME_MINUTE_ACCURACY_STR);
            dateObject = convertFromString(startdate, format);
        }
        if(dateObject == null)
        {
            format = new SimpleDateFormat(LOCAL_DATE_FORMAT_STR);
            dateObject = convertFromString(startdate, format);
        }
        if(dateObject == null)
        {
            return null;
        }
        c.setTime(dateObject);
        // The calendar and the matched format both use the default time zone, so the parsed date
        // and the formatted result agree.
        DateUtils.addDaysToDate(c, days);
        return format.format(c.getTime());
    }

    @Deprecated
    private static Date convertFromString(String startdate, SimpleDateFormat simpleDateFormat)
    {
        try
        {
            return simpleDateFormat.parse(startdate);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    public static boolean isTodayInTimeZone(TimeZone timeZone, long timeInMillisOfDayFetched)
    {
        final Calendar timeOfDayFetched = Calendar.getInstance(timeZone);
        timeOfDayFetched.setTimeInMillis(timeInMillisOfDayFetched);
        DateUtils.setToBeginningOfDay(timeOfDayFetched);
        final Calendar today = getTodayInTimeZone(timeZone);
        // True when the fetched day is at or after today in the given zone, so a future day also
        // counts. Both values are passed through setToBeginningOfDay before they are compared.
        return !today.after(timeOfDayFetched);
    }
}
