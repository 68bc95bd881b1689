/*
 * Checks the history screen's list and export. It stores a summary for yesterday in the database
 * and sets today's count through the controller, then expects two rows. The collapse toggle should
 * change its title. The CSV export is read back from the file named in the share intent.
 */
package com.solveren.walk.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.database.ActivityDailySummariesTable;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.walk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	@After
	public void tearDown() throws Exception {
		// Resets the singletons, including the database and controller, so state written here does
		// not reach the next test.
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void listsTheDaysAndExportsThemAsCsv() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		ActivityDay day = new ActivityDay(yesterday);
		day.setTotalStepCount(4321);
		// Stores 4321 steps for yesterday directly in the daily summaries table.
		new ActivityDailySummariesTable(ActivityMonitorDatabase.getInstance(app)).addOrUpdateSummaryForDay(day);
		// Today's 1234 comes through the controller instead, so the list joins both sources into
		// two rows.
		ActivityMonitorController.getInstance(app).manuallyUpdateStepCount(1234);

		HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
		assertEquals(2, ((ListView) activity.findViewById(R.id.history_list)).getAdapter().getCount());

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// After collapsing, the same menu item is expected to offer expanding.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_history_collapse));
		assertEquals(activity.getString(R.string.history_expand), menu.findItem(R.id.menu_history_collapse).getTitle().toString());

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_history_export));
		// The export starts a chooser. The share intent is wrapped inside it, and its stream Uri
		// path names the CSV file.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File csv = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Rows follow the header with the newest day first: today, then yesterday.
		assertEquals(List.of("date, steps",
				SqlDateUtils.getSQLDateString(Calendar.getInstance()) + ", 1234",
				SqlDateUtils.getSQLDateString(yesterday) + ", 4321"), Files.readAllLines(csv.toPath()));
	}
}
