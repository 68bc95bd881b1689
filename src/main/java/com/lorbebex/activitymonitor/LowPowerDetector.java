package com.lorbebex.activitymonitor;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer.PeakInfo;

/**
 * Screen-off counting: each background round listens for a few seconds, measures the walking
 * cadence from the gaps between peaks, and credits the walk from the last calculation on.
 */
public class LowPowerDetector {

	/** How often a background round runs. */
	public static long RUN_EVERY_MS = 60000;

	// how long a round listens before it gives up
	static final long LISTENING_PERIOD_MS = 5000;
	// a peak keeps the round listening at least this long after it
	static final long LISTENING_EXTENSION_MS = 1200;
	// this many regular step gaps are enough to know the cadence
	static final int STEP_GAPS_NEEDED = 8;
	// fewer regular gaps than this in a round is not a walk
	static final int MIN_STEP_GAPS = 3;

	private final DebugOutputHelper debugOutput;

	boolean isListeningForActivity;
	long startedListeningTimeStamp;
	long timeOfLastCalculation;
	/** Magnitude in g of the last peak counted in a walk. */
	double magnitude;

	private long listeningExtendedUntil;
	private int stepGapCount;
	private long stepGapSum;

	public LowPowerDetector(DebugOutputHelper debugOutput) {
		this.debugOutput = debugOutput;
	}

	public boolean timedOutOrGotEnoughUnconfirmedSteps(long now) {
		return stepGapCount >= STEP_GAPS_NEEDED
				|| (now - startedListeningTimeStamp > LISTENING_PERIOD_MS && now > listeningExtendedUntil);
	}

	/**
	 * @return the steps walked since the last calculation, or since the last confirmed step if that
	 * is later, at the cadence measured in this round. Gaps longer than two runs are not
	 * interpolated: then only this round's time counts.
	 */
	public int calculateStepCount(long now, long lastConfirmedStepTimeStamp) {
		if (stepGapCount < MIN_STEP_GAPS) {
			return 0;
		}
		long walkingTime = now - Math.max(timeOfLastCalculation, lastConfirmedStepTimeStamp);
		if (walkingTime > 2 * RUN_EVERY_MS || walkingTime < now - startedListeningTimeStamp) {
			walkingTime = now - startedListeningTimeStamp;
		}
		int steps = (int) (walkingTime * stepGapCount / stepGapSum);
		debugOutput.print("LowPowerDetector: " + steps + " steps in " + walkingTime + " ms", Integer.toString(steps), true);
		return steps;
	}

	public void updateStepsInterpolationCalculation(PeakInfo peakInfo, long peakTime, long previousPeakTime) {
		stepGapCount++;
		stepGapSum += peakTime - previousPeakTime;
		magnitude = peakInfo.magnitude;
		maybeExtendListeningPeriod(peakTime);
	}

	public void maybeExtendListeningPeriod(long peakTime) {
		listeningExtendedUntil = Math.max(listeningExtendedUntil, peakTime + LISTENING_EXTENSION_MS);
	}

	public void resetAfterCalculation(long lastStepTimestamp) {
		timeOfLastCalculation = lastStepTimestamp;
		stepGapCount = 0;
		stepGapSum = 0;
		listeningExtendedUntil = 0;
	}
}
