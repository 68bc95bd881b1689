package com.lorbebex.CardioTrainer.pedometer;

import android.hardware.SensorManager;

import com.lorbebex.CardioTrainer.sensors.Accelerometer;

/**
 * Finds steps as peaks of the acceleration magnitude |a| in g. A peak is a run of readings above
 * the high threshold that ends by falling below the low threshold. Both thresholds follow the
 * recent peaks and valleys, halfway between them and 1 g, but never inside the minimum band.
 */
public class AdaptiveThresholdPedometer implements StepCounter, Accelerometer.OnChangedListener {

	public static class PeakInfo {
		public long time;
		public double magnitude;

		public PeakInfo(long time, double magnitude) {
			this.time = time;
			this.magnitude = magnitude;
		}
	}

	private static final double THRESHOLD_FRACTION = 0.5;
	// weight of the newest peak or valley in the running averages
	private static final double AVERAGE_WEIGHT = 0.3;
	// without a step for this long, the thresholds fall back to the minimum band
	private static final long THRESHOLD_RESET_MS = 2000;

	private double minimumLow = 0.90;
	private double minimumHigh = 1.10;
	private double averagePeak;
	private double averageValley;

	private boolean inPeak;
	private long peakTime;
	private double peakMagnitude;
	private boolean inValley;
	private double valleyMagnitude;
	private long lastStepTime;

	private StepListener listener;

	public void setMinimumThresholds(double low, double high) {
		minimumLow = low;
		minimumHigh = high;
	}

	@Override
	public void setStepListener(StepListener listener) {
		this.listener = listener;
	}

	public double getAdaptiveHigh() {
		return averagePeak == 0 ? minimumHigh : Math.max(minimumHigh, 1 + THRESHOLD_FRACTION * (averagePeak - 1));
	}

	public double getAdaptiveLow() {
		return averageValley == 0 ? minimumLow : Math.min(minimumLow, 1 - THRESHOLD_FRACTION * (1 - averageValley));
	}

	@Override
	public void onAccelerometerChanged(long timeStamp, float x, float y, float z) {
		double magnitude = Math.sqrt(x * x + y * y + z * z) / SensorManager.STANDARD_GRAVITY;

		if (lastStepTime > 0 && timeStamp - lastStepTime > THRESHOLD_RESET_MS) {
			reset();
		}

		if (magnitude > getAdaptiveHigh()) {
			if (inValley) {
				averageValley = average(averageValley, valleyMagnitude);
				inValley = false;
			}
			if (!inPeak || magnitude > peakMagnitude) {
				peakMagnitude = magnitude;
				peakTime = timeStamp;
			}
			inPeak = true;
		} else if (magnitude < getAdaptiveLow()) {
			if (inPeak) {
				inPeak = false;
				averagePeak = average(averagePeak, peakMagnitude);
				lastStepTime = peakTime;
				inValley = true;
				valleyMagnitude = magnitude;
				if (listener != null) {
					listener.onStep(new PeakInfo(peakTime, peakMagnitude));
				}
			} else if (inValley && magnitude < valleyMagnitude) {
				valleyMagnitude = magnitude;
			}
		}
	}

	private static double average(double average, double newValue) {
		return average == 0 ? newValue : average + AVERAGE_WEIGHT * (newValue - average);
	}

	/**
	 * Forgets the peaks, valleys and thresholds of the last round.
	 */
	public void reset() {
		averagePeak = 0;
		averageValley = 0;
		inPeak = false;
		inValley = false;
		lastStepTime = 0;
	}
}
