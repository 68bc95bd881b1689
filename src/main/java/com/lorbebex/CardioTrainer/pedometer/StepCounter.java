package com.lorbebex.CardioTrainer.pedometer;

/**
 * Turns accelerometer readings into steps, reported one peak at a time.
 */
public interface StepCounter {

	public interface StepListener {
		public void onStep(AdaptiveThresholdPedometer.PeakInfo peakInfo);
	}

	public void setStepListener(StepListener listener);
}
