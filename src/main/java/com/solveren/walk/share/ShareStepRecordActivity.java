package com.solveren.walk.share;

import android.os.Bundle;

import com.solveren.walk.reactnative.ProgramListActivity;

/**
 * The React screen that shares a step record. It gets the same packages and current-user update
 * as ProgramListActivity; the extras "launchMethod" (a LaunchMethod name) and "stepCountType" (a
 * StepCountType name) become the component's initial props.
 */
public class ShareStepRecordActivity extends ProgramListActivity {

	public enum LaunchMethod {
		NOTIFICATION, STEP_CARD
	}

	@Override
	protected String getMainComponentName() {
		return "ShareStepRecordApp";
	}

	@Override
	protected Bundle getLaunchOptions() {
		return getIntent().getExtras();
	}
}
