/*
 * Drives AdaptiveThresholdPedometer with synthetic 50 Hz readings along z and collects each step
 * peak it reports. The tests check that swings inside the 0.90 to 1.10 g minimum band give no
 * steps and that strong steps raise the adaptive thresholds. They also check that weaker steps are
 * ignored until a pause lets the thresholds fall, and that reset restores the minimum.
 */
package com.lorbebex.CardioTrainer.pedometer;

import static org.junit.Assert.assertEquals;

import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AdaptiveThresholdPedometerTest {

	private final AdaptiveThresholdPedometer pedometer = new AdaptiveThresholdPedometer();
	private final List<AdaptiveThresholdPedometer.PeakInfo> steps = new ArrayList<>();
	/**
	 * Shared clock in milliseconds. It advances 20 ms per reading and carries over between swing
	 * calls.
	 */
	private long time = 1000;

	@Before
	public void setUp() {
		pedometer.setMinimumThresholds(0.90, 1.10);
		pedometer.setStepListener(steps::add);
	}

	/** Feeds a 2 Hz swing of |a| between 1 - amplitude and 1 + amplitude g, sampled at 50 Hz. */
	private void swing(double amplitude, int seconds) {
		for (int i = 0; i < seconds * 50; i++, time += 20) {
			double g = 1 + amplitude * Math.sin(2 * Math.PI * 2 * i / 50.0);
			pedometer.onAccelerometerChanged(time, 0, 0, (float) (g * SensorManager.STANDARD_GRAVITY));
		}
	}

	@Test
	public void countsEachSwingThatLeavesTheMinimumBand() {
		swing(0.05, 2);
		assertEquals(0, steps.size());

		swing(0.5, 2);
		// Two seconds at 2 Hz give four peaks above 1.10 g, one step each.
		assertEquals(4, steps.size());
		assertEquals(1.5, steps.get(0).magnitude, 0.01);
		// The first swing ends at 1000 + 100 × 20 = 3000 ms. The sine peaks near sample 6 (6/50 ×
		// 2 = 0.24 cycle), which is 3000 + 120 ms.
		assertEquals(3000 + 6 * 20, steps.get(0).time);
	}

	@Test
	public void thresholdsFollowStrongStepsAndFallBackAfterAPause() {
		swing(1.0, 2);
		assertEquals(1.5, pedometer.getAdaptiveHigh(), 0.01);
		assertEquals(0.5, pedometer.getAdaptiveLow(), 0.01);
		int strongSteps = steps.size();

		swing(0.3, 1);
		assertEquals(strongSteps, steps.size());

		// Skips 3000 ms with no readings, a pause before the next weaker swing.
		time += 3000;
		swing(0.3, 1);
		assertEquals(1.15, pedometer.getAdaptiveHigh(), 0.01);
		// After the pause only two of the four 1.3 g peaks count.
		assertEquals(strongSteps + 2, steps.size());

		pedometer.reset();
		assertEquals(1.10, pedometer.getAdaptiveHigh(), 0.001);
	}
}
