/*
 * Shows the stored daily step summaries in a list and offers two menu actions: collapsing or
 * expanding the rows, and sharing the history as a text file. The adapter built in onCreate is the
 * state the menu handler later acts on, so the options menu relies on onCreate having run first.
 * Exporting hands the file writing to HistoryExporter and starts the share chooser only once a
 * file exists.
 */
package com.solveren.walk.history;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.solveren.walk.R;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class HistoryActivity  extends BaseFragmentActivity {

    private HistoryAdapter adapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        ListView list = (ListView) findViewById(R.id.history_list);
        
        // The database instance feeds the shared cache, whose daily summaries become the adapter's
        // backing list.
        ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(this);
		ActivityCache activityCache = ActivityCache.getInstance(db);
        List<ActivityDaySummary> history = activityCache.getDailySummaries();
        adapter = new HistoryAdapter(this, history);
        list.setAdapter(adapter);
        
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(TextUtils.getTitle(this, R.string.history));
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_history_collapse:
				adapter.toggleCollapsed();
				// The icon and title name the action the next tap will perform, so a collapsed
				// list offers expand and an expanded one offers collapse.
				if (adapter.isCollapsed()) {
					item.setIcon(R.drawable.expand);
					item.setTitle(R.string.history_expand);
				} else {
					item.setIcon(R.drawable.collapse);
					item.setTitle(R.string.history_collapse);
				}
				break;
			case R.id.menu_history_export:
				exportHistory();
				break;
			default:
				// Other items, such as the home/up button enabled in onCreate, go to the base
				// activity, and its answer becomes the return value.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void exportHistory() {
		HistoryExporter exporter = new HistoryExporter(this);
		File historyFile;
		try {
			historyFile = exporter.exportToFile();
		} catch (IOException e) {
			// If the file could not be written, a short toast is shown and no share is attempted.
			Toast.makeText(this, R.string.history_export_error_message, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The share carries a file URI to the temp file as a stream extra, and the chooser lets
		// the user pick the receiving app.
		Uri uri = Uri.fromFile(historyFile);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.history_export_chooser_title)));
		
	}
	
}
