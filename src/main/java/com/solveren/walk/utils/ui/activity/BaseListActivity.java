/*
 * List-screen counterpart of the plain base activity. It opens a FlurryHelper session in onStart
 * and closes it in onStop. Pressing the action-bar home item simply finishes the activity.
 */
package com.solveren.walk.utils.ui.activity;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.solveren.walk.utils.FlurryHelper;

public class BaseListActivity extends SherlockListActivity {

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.startFlurrySession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.endFlurrySession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
