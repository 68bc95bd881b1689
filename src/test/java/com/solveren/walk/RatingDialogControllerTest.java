/*
 * Checks when RatingDialogController shows the rating prompt. The first call only schedules it
 * five days ahead; a later call shows it once that date is past and the five previous days average
 * at least 5000 steps. Step history goes straight into the daily summaries table, and tearDown
 * resets singletons so this database does not carry into other tests.
 */
package com.solveren.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.database.ActivityDailySummariesTable;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogControllerTest {

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void theDialogWaitsFiveDaysAndAnAverageOf5000StepsAndNoEndsIt() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		NoomWalkSettings settings = new NoomWalkSettings(activity);
		new RatingDialogController(activity).maybeShowRatingDialog();
		// The first call stores a show date about five days out; the check allows an hour either
		// way.
		long scheduled = settings.getRatingDialogShowDate();
		long inFiveDays = System.currentTimeMillis() + 5 * 24 * 3600 * 1000L;
		assertTrue(Math.abs(scheduled - inFiveDays) < 3600 * 1000L);
		assertNull(ShadowDialog.getLatestDialog());

		// Moves the show date into the past so only the step average decides.
		settings.setRatingDialogShowDate(System.currentTimeMillis() - 1000);
		// 4999 on each of five days averages 4999, one short of the threshold, so nothing shows;
		// 5000 a day then meets it.
		walk(activity, 4999);
		new RatingDialogController(activity).maybeShowRatingDialog();
		assertNull(ShadowDialog.getLatestDialog());

		walk(activity, 5000);
		new RatingDialogController(activity).maybeShowRatingDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Pressing no turns the prompt off for good, and the one dialog shown here is the only one
		// ever shown.
		dialog.findViewById(R.id.dialog_negative_button).performClick();
		assertFalse(settings.displayingRateDialogAllowed());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** The steps of each of the five days before today. */
	private static void walk(Activity activity, int steps) {
		ActivityDailySummariesTable summaries = new ActivityDailySummariesTable(ActivityMonitorDatabase.getInstance(activity));
		// Days 1 to 5 before today; addOrUpdate replaces any earlier value for a day, and today is
		// left out.
		for (int day = 1; day <= 5; day++) {
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH, -day);
			ActivityDay activityDay = new ActivityDay(date);
			activityDay.setTotalStepCount(steps);
			summaries.addOrUpdateSummaryForDay(activityDay);
		}
	}
}
