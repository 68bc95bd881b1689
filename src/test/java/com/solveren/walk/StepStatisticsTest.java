/*
 * Checks the step statistics that the home cards show and that are uploaded.
 * StepStatisticsCalculator combines the daily summaries with today's live count, and
 * StaticStepStatistics carries the same figures through JSON. StepStatsAdapter and StepCard turn
 * either kind into card text. setUp writes four past days to the summaries table and today's count
 * to the controller, and tearDown resets singletons so the next test starts with an empty
 * database.
 */
package com.solveren.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer.PeakInfo;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.IrregularStepFilter;
import com.lorbebex.activitymonitor.database.ActivityDailySummariesTable;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepStatisticsTest {

	private Application app;

	/** Today 1000 steps; 1, 6, 7 and 30 days ago 2000, 3000, 4000 and 5000. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ActivityDailySummariesTable summaries = new ActivityDailySummariesTable(ActivityMonitorDatabase.getInstance(app));
		// Each pair is days ago and steps; with today's 1000 they give the sums checked below.
		int[][] days = { { 1, 2000 }, { 6, 3000 }, { 7, 4000 }, { 30, 5000 } };
		for (int[] day : days) {
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH, -day[0]);
			ActivityDay activityDay = new ActivityDay(date);
			activityDay.setTotalStepCount(day[1]);
			summaries.addOrUpdateSummaryForDay(activityDay);
		}
		// Today's count comes from the controller, not from the table.
		ActivityMonitorController.getInstance(app).manuallyUpdateStepCount(1000);
	}

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void sumsTheWeekAllTimeAndRecords() throws Exception {
		// uploaded dates keep Latin digits where the device's own are others
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		StepStatisticsCalculator calculator = new StepStatisticsCalculator(app);

		assertEquals(1000, calculator.getStepsToday());
		// The week is today plus days 1 and 6: 1000 + 2000 + 3000 = 6000, and day 7 falls outside.
		// All time adds days 7 and 30: 6000 + 4000 + 5000 = 15000.
		assertEquals(6000, calculator.getStepsLastWeek());
		assertEquals(15000, calculator.getStepsAllTime());
		// Records are ordered by count, highest first, and cut to the number asked for.
		List<ActivityDaySummary> records = calculator.getRecordDays(2);
		assertEquals(5000, records.get(0).getTotalStepCount());
		assertEquals(4000, records.get(1).getTotalStepCount());

		JSONObject daily = new JSONObject(calculator.getDailyStepsJson(2));
		assertEquals(2, daily.getJSONArray("steps").length());
		assertEquals(1000, daily.getJSONArray("steps").getJSONObject(0).getInt("steps"));
		// Today's entry comes first, its date in the yyyy-MM-dd form of %tF, formatted with
		// Locale.US so that it has Latin digits.
		assertEquals(String.format(Locale.US, "%tF", Calendar.getInstance()), daily.getJSONArray("steps").getJSONObject(0).getString("date"));
		// Parsing the uploaded JSON back gives the same week total and top record.
		StaticStepStatistics uploaded = StaticStepStatistics.createFromJSONObject(new JSONObject(calculator.getStepStatisticsJson()));
		assertEquals(6000, uploaded.getStepsLastWeek());
		assertEquals(5000, uploaded.getRecordDays().get(0).getTotalStepCount());
	}

	@Test
	public void theCardsShowTodayWeekAllTimeAndRecord() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		StepStatisticsView view = new StepStatisticsView(activity);
		activity.setContentView(view);
		StepStatsAdapter adapter = new StepStatsAdapter(activity, null, null, view);
		view.setAdapter(adapter);
		adapter.setStatistics(new LiveStepStatistics(new StepStatisticsCalculator(app)));

		assertEquals(4, adapter.getCount());
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++) {
			StepCard card = (StepCard) adapter.instantiateItem(view, i);
			shown[i] = ((TextView) card.findViewById(R.id.step_card_count)).getText().toString();
		}
		// The four cards are today, week, all time and record, in that order, with grouping
		// separators.
		assertEquals("1,000 6,000 15,000 5,000", String.join(" ", shown));

		// statistics set anew replace the cards that the pager shows
		shadowOf(Looper.getMainLooper()).idle();
		adapter.setStatistics(StaticStepStatistics.createFromJSONObject(
				new JSONObject().put("time", System.currentTimeMillis()).put("today", 7).put("week", 8).put("alltime", 9)));
		for (int i = 0; i < 3; i++) {
			shown[i] = ((TextView) view.getChildAt(i).findViewById(R.id.step_card_count)).getText().toString();
		}
		// The pager's child views are read here rather than instantiated items, and the expected
		// order 9 8 7 is the order of those children.
		assertEquals("9 8 7", String.join(" ", shown[0], shown[1], shown[2]));
	}

	@Test
	public void rejectedStepsDrainTheTodayCardToTheStepsStillHeld() throws Exception {
		// A separate filter, not the controller's, so the card reads held steps from this one
		// only.
		IrregularStepFilter filter = new IrregularStepFilter();
		StepCard card = new StepCard(Robolectric.setupActivity(Activity.class), StepCountType.TODAY,
				new LiveStepStatistics(new StepStatisticsCalculator(app)), filter);
		TextView count = card.findViewById(R.id.step_card_count);
		// Three peaks 500 ms apart are held as unconfirmed steps, so the card shows 1000 + 3 =
		// 1,003.
		for (long time : new long[] { 1000, 1500, 2000 }) {
			filter.filterAndDetectSteps(new PeakInfo(time, 1.4));
		}
		card.update();
		assertEquals("1,003", count.getText().toString());

		// an irregular gap drops the held steps but keeps its own peak
		filter.filterAndDetectSteps(new PeakInfo(3100, 1.4));
		card.update();
		// The card drains toward the new value over time on the main looper, so the test sleeps
		// and idles for about 1.5 s before it expects 1000 + 1 = 1,001.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("1,001", count.getText().toString());
	}
}
