/*
 * Holds a fixed snapshot of step totals and best days parsed from a JSON object. isLive is always
 * false, so cards built on it hide live-only elements. createFromJSONObject does the parsing, and
 * the constructor only stores the values it produces.
 */
package com.solveren.walk;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.activitymonitor.ActivityDaySummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticStepStatistics implements StepStatistics {

    private int stepsToday;
    private int stepsLastWeek;
    private int stepsAllTime;
    private List<ActivityDaySummary> recordDays;

    public StaticStepStatistics(int stepsToday, int stepsThisWeek, int stepsAllTime, List<ActivityDaySummary> recordDays) {
        this.stepsToday = stepsToday;
        // The week total is stored here and returned as getStepsLastWeek.
        this.stepsLastWeek = stepsThisWeek;
        this.stepsAllTime = stepsAllTime;
        this.recordDays = recordDays;
    }

    public static StaticStepStatistics createFromJSONObject(JSONObject jsonObject) throws JSONException {
        List<ActivityDaySummary> recordDays = new ArrayList<ActivityDaySummary>();

        int stepsToday = jsonObject.optInt("today", 0);
        int stepsThisWeek = jsonObject.optInt("week", 0);
        int stepsAllTime = jsonObject.optInt("alltime", 0);
        // The time field is required: getLong throws JSONException when it is absent, unlike the
        // counts, which default to zero.
        long generatedAtTime = jsonObject.getLong("time");
        // A missing tz uses the device's zone; TimeZone.getTimeZone maps an unknown id to GMT.
        TimeZone tz = TimeZone.getTimeZone(jsonObject.optString("tz", TimeZone.getDefault().getID()));
        // A snapshot generated on an earlier day in its own zone reports zero for today; one
        // produced at 23:00 yesterday is an example.
        if (!SqlDateUtils.isTodayInTimeZone(tz, generatedAtTime)) {
            stepsToday = 0;
        }
        
        JSONArray recordDaysJSON = jsonObject.optJSONArray("bestdays");
        if (recordDaysJSON != null) {
            for (int i = 0; i < recordDaysJSON.length(); i++) {
                JSONObject recordDayJSON = recordDaysJSON.getJSONObject(i);
                int steps = recordDayJSON.getInt("steps");
                long timeInMillis = recordDayJSON.getLong("time");
                Calendar calendar = Calendar.getInstance(tz);
                calendar.setTimeInMillis(timeInMillis);
                // Best days keep their array order, and each gets a new random id because the JSON
                // carries none; StepCard takes index 0 as the record.
                recordDays.add(new ActivityDaySummary(UUID.randomUUID(), calendar, steps));
            }
        }

        return new StaticStepStatistics(stepsToday, stepsThisWeek, stepsAllTime, recordDays);
    }

    public int getStepsToday() {
        return stepsToday;
    }

    public int getStepsLastWeek() {
        return stepsLastWeek;
    }

    public int getStepsAllTime() {
        return stepsAllTime;
    }

    public List<ActivityDaySummary> getRecordDays() {
        return recordDays;
    }

    @Override
    public boolean isLive() {
        return false;
    }

}
