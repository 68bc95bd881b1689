package com.solveren.walk.utils.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solveren.walk.utils.FlurryHelper;

public class BaseFragmentActivity extends AppCompatActivity {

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
		// The action bar home button closes this activity rather than starting a parent activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
