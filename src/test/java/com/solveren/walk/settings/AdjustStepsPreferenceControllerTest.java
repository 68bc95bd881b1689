/*
 * Checks the adjust-steps preference. The dialog it opens is prefilled with today's count.
 * Confirming a new value replaces the count in the controller, in the daily summaries table and in
 * the preference title.
 */
package com.solveren.walk.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.database.ActivityDailySummariesTable;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdjustStepsPreferenceControllerTest {

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void theEnteredCountReplacesTodaysSteps() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Adding 300 steps gives the dialog a known value to prefill.
		ActivityMonitorController.getInstance(activity).manuallyAddSteps(300);
		Preference preference = new Preference(activity);
		AdjustStepsPreferenceController adjust = new AdjustStepsPreferenceController(activity, preference);

		adjust.onPreferenceClick(preference);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("300", input.getText().toString());
		// Seven digits are typed, but the assertions below expect 12345, so only the first five
		// digits are kept.
		input.setText("1234567");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click posted before the values are read back.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(12345, ActivityMonitorController.getInstance(activity).getStepCount());
		// The stored total is 12345, not 12645 (300 + 12345), which shows that the entry replaced
		// the day's steps rather than adding to them.
		assertEquals(12345, new ActivityDailySummariesTable(ActivityMonitorDatabase.getInstance(activity)).getAllDays().get(0).getTotalStepCount());
		assertEquals(true, preference.getTitle().toString().contains("12345"));
	}
}
