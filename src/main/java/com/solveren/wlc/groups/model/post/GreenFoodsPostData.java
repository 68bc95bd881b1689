package com.solveren.wlc.groups.model.post;

import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the post data for auto posts when a user logs green foods this week.
 * Just the context of the post (date range of the week) will describe the context of what this
 * post is about.
 */
public class GreenFoodsPostData extends GroupPostData {
    public Calendar startDate; // Start date for this 1-week period. endDate is startDate + 6 days.
    public Calendar compareWeek; // Start date of the week to compare with. Can be null.
    public int numGreenFoods; // How many green foods were logged per this 1-week period.
    public int numGreenFoodsInCompareWeek; // How many green foods were logged per compareWeek (if it exists).

    // See GroupPostData.fromJSONObject documentation.
    protected GreenFoodsPostData() {
        super(Type.GREEN_FOODS);
    }

    /**
     * The post has no compare week, so both counts stay 0 and toJSONObject writes only startDate.
     */
    public static GreenFoodsPostData newForCurrentWeek() {
        GreenFoodsPostData post = new GreenFoodsPostData();
        post.startDate = getStartDateForCurrentWeek();
        // NOTE: This doesn't look for a week to compare results with, so the post stays un-compared.
        return post;
    }

    public boolean isForCurrentWeek() {
        Calendar currentWeek = getStartDateForCurrentWeek();
        // Compares only the day, because startDate keeps the time of day from when it was
        // computed.
        return SqlDateUtils.timestampsAreOnTheSameDay(currentWeek, startDate);
    }

    public Calendar getStartDate() {
        return startDate;

    }

    public Calendar getEndDate() {
        // Clones startDate so it is not changed. A Monday start plus 6 days gives the following
        // Sunday.
        Calendar end = (Calendar) startDate.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        return end;
    }

    public void setNumGreenFoods(int numGreenFoods) {
        this.numGreenFoods = numGreenFoods;
    }

    public void setNumGreenFoodsInCompareWeek(int numGreenFoodsInCompareWeek) {
        this.numGreenFoodsInCompareWeek = numGreenFoodsInCompareWeek;
    }

    public void setCompareWeek(Calendar compareWeek) {
        this.compareWeek = compareWeek;
    }

    public static Calendar getStartDateForCurrentWeek() {
        Calendar calendar = Calendar.getInstance();
        // Moves to Monday within the week as the default locale defines it, keeping the current
        // time of day. The result can be in the future, which the check below corrects.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (calendar.compareTo(Calendar.getInstance()) > 0) {
            // If the start date is in the future (because today is Sunday and the locale specifies
            // that "first day of a week" is Sunday, which makes the above calculation consider
            // the coming Monday as first day of the week, and not this past Monday), then move
            // a week back :)
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return calendar;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = super.toJSONObject();
        result.putOpt("startDate", SqlDateUtils.getSQLDateString(startDate));
        // Both counts are written only together with a compare week. Without one, numGreenFoods is
        // left out too and reads back as 0.
        if (compareWeek != null) {
            result.putOpt("numGreenFoods", numGreenFoods);
            result.putOpt("numGreenFoodsInCompareWeek", numGreenFoodsInCompareWeek);
            result.putOpt("compareWeek", SqlDateUtils.getSQLDateString(compareWeek));
        }
        return result;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        super.fromJSONObject(jsonObject);

        // startDate is required; getString throws JSONException when it is missing.
        String startDateString = jsonObject.getString("startDate");
        startDate = SqlDateUtils.getCalendarFromLocalDateString(startDateString);

        String compareWeekString = jsonObject.optString("compareWeek");
        compareWeek = SqlDateUtils.getCalendarFromLocalDateString(compareWeekString);

        // Obviously, if compareWeek is null, those will be the default 0.
        numGreenFoods = jsonObject.optInt("numGreenFoods");
        numGreenFoodsInCompareWeek = jsonObject.optInt("numGreenFoodsInCompareWeek");
    }
}
