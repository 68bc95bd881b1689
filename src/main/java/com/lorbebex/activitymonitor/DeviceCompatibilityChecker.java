package com.lorbebex.activitymonitor;

import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

/**
 * Tests once whether the accelerometer works with the screen off: a background round with
 * readings shows that it does, several stops in a row without a single reading that it does not.
 * Rounds while the user watches the screen report no readings.
 */
public class DeviceCompatibilityChecker {

	static final int EMPTY_ROUNDS_NEEDED = 3;

	private final ActivityMonitorSettings settings;
	private final DebugOutputHelper debugOutput;
	private int emptyRoundsInARow;

	public DeviceCompatibilityChecker(ActivityMonitorSettings settings, DebugOutputHelper debugOutput) {
		this.settings = settings;
		this.debugOutput = debugOutput;
		CompatibilityUtils.accelerometerWorksWithScreenOff = settings.getAccelerometerWorksWithScreenOff();
	}

	public void onStop(int accelerometerReadingsInRound) {
		if (settings.hasAccelerometerBeenTested()) {
			return;
		}
		if (accelerometerReadingsInRound > 0) {
			settings.setAccelerometerWorksWithScreenOff(true);
		} else if (++emptyRoundsInARow == EMPTY_ROUNDS_NEEDED) {
			debugOutput.print("DeviceCompatibilityChecker: no readings with the screen off", "1", true);
			settings.setAccelerometerWorksWithScreenOff(false);
			CompatibilityUtils.accelerometerWorksWithScreenOff = false;
		}
	}
}
