package com.lorbebex.activitymonitor.sync;

import android.content.Context;
import android.content.Intent;

import com.lorbebex.common.android.utils.Packages;

/**
 * Shares today's step count with the companion app, by a broadcast only it receives.
 */
public class NoomWalkStepSyncer {

	public static final String ACTION_NEW_STEP = "com.lorbebex.activitymonitor.NEW_STEP";
	public static final String EXTRA_TOTAL_STEPS_TODAY = "total_steps_today";

	public static void sendNewStep(Context context, int totalStepsToday) {
		Intent intent = new Intent(ACTION_NEW_STEP);
		intent.setPackage(Packages.Noom.PACKAGE_NAME);
		intent.putExtra(EXTRA_TOTAL_STEPS_TODAY, totalStepsToday);
		context.sendBroadcast(intent);
	}
}
