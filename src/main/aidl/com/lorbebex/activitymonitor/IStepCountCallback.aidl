package com.lorbebex.activitymonitor;

/** Told of each change of today's step count. */
oneway interface IStepCountCallback {
	void onNewStep(int oldStepCount, int newStepCount);
}
