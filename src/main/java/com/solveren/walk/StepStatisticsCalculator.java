/*
 * Computes step totals from the activity cache's daily summaries and turns them into JSON for
 * uploads. The constructor fixes "today" and a US-locale yyyy-MM-dd formatter, and gets the cache
 * through the database singleton. The week, all-time and record-day methods each walk the cache's
 * summary list independently. getStepStatisticsJson combines those totals with the best days,
 * while getDailyStepsJson lists per-day counts capped at a caller-given limit.
 */
package com.solveren.walk;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.DateUtils;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepStatisticsCalculator {

  private static final int DEFAULT_RECORD_DAY_COUNT = 1;

  private final ActivityCache cache;
  /**
   * Captured once at construction, so a long-lived instance keeps measuring the week against the
   * day it was created.
   */
  private final Calendar today;
  private final DateFormat dateFormat;

  private static final Comparator<ActivityDaySummary> STEP_RECORD_COMPARATOR = new Comparator<ActivityDaySummary>() {
    @Override
    public int compare(ActivityDaySummary lhs, ActivityDaySummary rhs) {
      // Orders summaries by descending step count: a day with 9000 steps sorts before one with
      // 4000.
      return rhs.getTotalStepCount() - lhs.getTotalStepCount();
    }
  };

  public StepStatisticsCalculator(Context context) {
    today = Calendar.getInstance();
    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    ActivityMonitorDatabase database = ActivityMonitorDatabase.getInstance(context);
    cache = ActivityCache.getInstance(database);
  }

  public int getStepsToday() {
    return cache.getCurrentDay().getTotalStepCount();
  }

  public int getStepsLastWeek() {
    int total = 0;

    for (ActivityDaySummary summary : cache.getDailySummaries()) {
      // A difference above 6 ends the loop, so days 0 through 6 (seven days) are summed. It stops
      // at the first older summary rather than skipping it, so only the leading run of recent
      // summaries is counted.
      if (DateUtils.getDayDifference(summary.getDate(), today) > 6)
        break;

      total += summary.getTotalStepCount();
    }

    return total;
  }

  public int getStepsAllTime() {
    int total = 0;

    for (ActivityDaySummary summary : cache.getDailySummaries()) {
      total += summary.getTotalStepCount();
    }

    return total;
  }

  public List<ActivityDaySummary> getRecordDays(int count) {
    // Sorting a copy leaves the cache's own list order untouched for the other methods.
    List<ActivityDaySummary> summaries = new ArrayList<>(cache.getDailySummaries());

    Collections.sort(summaries, STEP_RECORD_COMPARATOR);
    // min keeps subList in range when count exceeds the number of summaries.
    summaries = summaries.subList(0, Math.min(count, summaries.size()));

    // Zero-step days are dropped after truncation, so the result can be shorter than count: with
    // count 1 and a best day of 0 steps, the list is empty.
    List<ActivityDaySummary> filtered = new ArrayList<>();

    for (ActivityDaySummary summary : summaries) {
      if (summary.getTotalStepCount() > 0) {
        filtered.add(summary);
      }
    }

    return filtered;
  }

  public List<ActivityDaySummary> getRecordDays() {
    return getRecordDays(DEFAULT_RECORD_DAY_COUNT);
  }

  /**
   * Returns null if any JSON put fails; otherwise an object with time, tz, today, week, alltime
   * and a bestdays array of {time, steps}.
   */
  public String getStepStatisticsJson() {
    String jsonStr = null;
    try {
      JSONObject statsObject = new JSONObject();
      statsObject.put("time", System.currentTimeMillis());
      statsObject.put("tz", TimeZone.getDefault().getID());
      statsObject.put("today", getStepsToday());
      statsObject.put("week", getStepsLastWeek());
      statsObject.put("alltime", getStepsAllTime());

      List<ActivityDaySummary> recordDays = getRecordDays();
      JSONArray recordDaysObj = new JSONArray();
      for (ActivityDaySummary recordDay : recordDays) {
        JSONObject dayObject = new JSONObject();
        dayObject.put("time", recordDay.getDate().getTimeInMillis());
        dayObject.put("steps", recordDay.getTotalStepCount());
        recordDaysObj.put(dayObject);
      }

      statsObject.put("bestdays", recordDaysObj);
      jsonStr = statsObject.toString();
    } catch (JSONException e) {
      Crashlytics.logException(e);
      e.printStackTrace();
    }
    return jsonStr;
  }

  public String getDailyStepsJson(final int maxDays) {
    JSONObject stepsObject = new JSONObject();

    JSONArray stepDays = new JSONArray();

    try {
      int n = 0;
      for(ActivityDaySummary summary : cache.getDailySummaries()) {
        JSONObject dayObject = new JSONObject();
        // Formats the date as yyyy-MM-dd with Latin digits in the default time zone.
        dayObject.put("date", dateFormat.format(summary.getDate().getTime()));
        dayObject.put("steps", summary.getTotalStepCount());
        stepDays.put(dayObject);
        // The check runs after the entry is added, so maxDays of 3 yields at most 3 entries, and
        // maxDays of 0 or less still yields one entry.
        if (++n >= maxDays){
          break;
        }
      }
      stepsObject.put("steps", stepDays);
    } catch (JSONException e) {
      Crashlytics.logException(e);
      e.printStackTrace();
      // Any JSON failure returns null instead of a partial array.
      return null;
    }

    return stepsObject.toString();

  }


}
