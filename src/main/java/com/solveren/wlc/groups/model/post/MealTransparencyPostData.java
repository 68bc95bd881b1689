/*
 * Builds and serializes a group post that tallies members' logged meals week by week.
 * createWeeklyMealDataList runs first and lays out empty weeks, newest first, from now back to the
 * week of a creation time. addMealsLoggedCount then adds each member entry to one week's
 * per-member total and per-day array. toJSONObject and fromJSONObject round-trip the weeks under
 * the "mealData" key on top of the base post's fields.
 */
package com.solveren.wlc.groups.model.post;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.common.utils.SqlDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealTransparencyPostData extends GroupPostData {

    /**
     * One member's meal count for a consumption date; addMealsLoggedCount reads its fields
     * directly.
     */
    public static class GroupMemberMealData
    {
        private String accessCode;
        private int mealsLogged;
        private Calendar dateConsumed;

        public GroupMemberMealData(String accessCode, int mealsLogged, Calendar dateConsumed)
        {
            this.accessCode = accessCode;
            this.mealsLogged = mealsLogged;
            this.dateConsumed = dateConsumed;
        }
    }

    /**
     * Counts for one week: per-member totals keyed by access code, and a seven-slot array whose
     * index 0 is startDate's day.
     */
    public static class WeeklyMealData
    {
        private Calendar startDate;
        private Map<String, Integer> members;
        private int mealsOnDay[];

        public WeeklyMealData(Calendar date, List<String> membersList)
        {
            this.startDate = date;
            // A TreeMap keeps access codes sorted, so the members JSON array comes out in key
            // order.
            this.members = new TreeMap<String, Integer>();
            for (String member: membersList)
            {
                this.members.put(member, Integer.valueOf(0));
            }
            this.mealsOnDay = new int[7];
        }

        /**
         * Restores a week from toJSONObject's layout. Each "day" value must be 0 to 6 or the array
         * write throws; days not listed stay 0, a missing count reads as 0, and a repeated access
         * code keeps its last count.
         */
        public WeeklyMealData(JSONObject jsonObject) throws JSONException {
            String timeStr = jsonObject.optString("startDate");
            if (timeStr != null) {
                this.startDate = SqlDateUtils.getCalendarFromLocalDateString(timeStr);
            }
            this.members = new TreeMap<String, Integer>();
            JSONArray membersJson = jsonObject.getJSONArray("members");
            for (int i = 0; i < membersJson.length(); ++i) {
                JSONObject member = membersJson.getJSONObject(i);
                String accessCode = member.getString("accessCode");
                int count = member.optInt("count", 0);
                members.put(accessCode, Integer.valueOf(count));
            }
            this.mealsOnDay = new int[7];
            JSONArray dayOfWeekJSON = jsonObject.getJSONArray("dayOfWeek");
            for (int i = 0; i < dayOfWeekJSON.length(); ++i) {
                JSONObject day = dayOfWeekJSON.getJSONObject(i);
                int dayOfWeek = day.getInt("day");
                int count = day.optInt("count", 0);
                mealsOnDay[dayOfWeek] = count;
            }
        }

        /**
         * All seven days are written, zeros included, so the JSON constructor rebuilds the same
         * array.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("startDate", SqlDateUtils.getSQLDateString(startDate));

            JSONArray memberArray = new JSONArray();
            for (Map.Entry<String, Integer> entry: members.entrySet()) {
                JSONObject memberObject = new JSONObject();
                memberObject.put("accessCode", entry.getKey());
                memberObject.put("count", entry.getValue());
                memberArray.put(memberObject);
            }
            result.put("members", memberArray);

            JSONArray dayOfWeekArray = new JSONArray();
            for (int i = 0; i < mealsOnDay.length; i++) {
                JSONObject day = new JSONObject();
                day.put("day", i);
                day.put("count", mealsOnDay[i]);
                dayOfWeekArray.put(day);
            }
            result.put("dayOfWeek", dayOfWeekArray);

            return result;
        }

        public Map<String, Integer> getMembers()
        {
            return members;
        }

        public Calendar getStartDate()
        {
            return startDate;
        }

        public int getTotalMeals()
        {
            int sum = 0;
            for (int num : mealsOnDay)
            {
                sum += num;
            }
            return sum;
        }

        /**
         * Sums the days from index 0 through the day difference modulo 7. A difference of 9 gives
         * 2 and adds indices 0, 1 and 2; a negative difference leaves a negative remainder, so the
         * loop never runs and the result is 0.
         */
        public int getMealsUpToDayOfWeek(Calendar day)
        {
            int difference = TimeUtils.getDayDifference(day, startDate) % 7;
            int sum = 0;
            for (int i = 0; i < difference + 1; i++)
            {
                sum += mealsOnDay[i];
            }
            return sum;
        }
    }

    /**
     * Order matters, because addMealsLoggedCount credits the first matching week it meets in this
     * list.
     */
    public List<WeeklyMealData> weeklyMealDataList = new ArrayList<WeeklyMealData>();



    public MealTransparencyPostData()
    {
        super(Type.MEAL_TRANSPARENCY);
    }

    /**
     * Adds one week per 7-day step back from now, newest first. It stops once the stepped-back day
     * is earlier than the beginning of the Monday of timeCreated's week. Each week gets its own
     * member map with every count at zero. A timeCreated in a later week yields no weeks.
     */
    public void createWeeklyMealDataList(Calendar timeCreated, List<String> members)
    {
        Calendar startWeek = getMondayOfWeekForDay(timeCreated);
        DateUtils.setToBeginningOfDay(startWeek);
        Calendar currentDay = Calendar.getInstance();
        while (currentDay.compareTo(startWeek) >= 0)
        {
            weeklyMealDataList.add(new WeeklyMealData(getMondayOfWeekForDay(currentDay), members));
            // Stepping back 7 days keeps the time of day, so each pass lands in the previous week.
            currentDay.add(Calendar.DAY_OF_MONTH, -7);
        }
    }

    /**
     * Helper method to return the current week's monday
     */
    public static Calendar getMondayOfWeekForDay(Calendar day)
    {
        // Works on a clone, so the caller's calendar is left unchanged and its time of day carries
        // over.
        Calendar calendar = (Calendar)day.clone();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Setting DAY_OF_WEEK stays within the calendar's week, which can begin before Monday; a
        // Sunday then maps to the next day, so the result moves back 7 days to the Monday before
        // it.
        if (calendar.compareTo(day) > 0)
        {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return calendar;
    }

    public void addMealsLoggedCount(List<GroupMemberMealData> mealsLoggedList)
    {
        for (GroupMemberMealData mealsLogged: mealsLoggedList)
        {
            // Each entry is credited to at most one week, the first in list order that passes the
            // date check. The break ends the search there even when the member is not in that
            // week's map, and the entry is then dropped.
            for (WeeklyMealData week : weeklyMealDataList)
            {
                if (!DateUtils.isTimestampAfterDate(week.startDate, mealsLogged.dateConsumed))
                {
                    if (week.members.containsKey(mealsLogged.accessCode))
                    {
                        int count = week.members.get(mealsLogged.accessCode) + mealsLogged.mealsLogged;
                        week.members.put(mealsLogged.accessCode, count);
                        int day = TimeUtils.getDayDifference(mealsLogged.dateConsumed, week.startDate);
                        // The range check guards the seven-slot array; the member total above
                        // still grows when the day falls outside it.
                        if (day >= 0 && day < 7)
                        {
                            week.mealsOnDay[day] += mealsLogged.mealsLogged;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // The base post's fields come first, and the weeks follow under "mealData" in list order.
        JSONObject result = super.toJSONObject();
        JSONArray mealDataObject =  new JSONArray();
        for (WeeklyMealData mealData: weeklyMealDataList) {
            mealDataObject.put(mealData.toJSONObject());
        }
        result.put("mealData", mealDataObject);
        return result;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        super.fromJSONObject(jsonObject);
        // Any weeks already held are replaced, and a missing "mealData" array throws
        // JSONException.
        weeklyMealDataList = new ArrayList<WeeklyMealData>();
        JSONArray mealDataList = jsonObject.getJSONArray("mealData");
        for (int i = 0; i < mealDataList.length(); ++i) {
            weeklyMealDataList.add(new WeeklyMealData(mealDataList.getJSONObject(i)));
        }
    }
}
