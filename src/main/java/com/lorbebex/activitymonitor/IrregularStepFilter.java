package com.lorbebex.activitymonitor;

import android.os.Handler;
import android.os.Looper;

import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer.PeakInfo;

/**
 * Screen-on counting: peaks are held as unconfirmed steps until a run of regular ones shows that
 * the user walks (DETECTING); then the held steps and each further regular peak count (COUNTING).
 * An irregular peak drops the held steps, and a pause in the peaks returns to WAITING. A gap is
 * regular when it is at most MAX_STEP_GAP_MS and between half and twice the previous one.
 */
public class IrregularStepFilter {

	public static final String TAG = "IrregularStepFilter";

	public enum Mode {
		DETECTING, COUNTING, WAITING
	}

	public interface OnDetectionModeSwitchedListener {
		public void onDetectionModeSwitched(Mode newMode);
	}

	public interface OnUnconfirmedStepsChangedListener {
		public void onUnconfirmedStepsChanged(int totalUnconfirmedSteps);
	}

	static final int STEPS_TO_CONFIRM = 4;
	static final long MAX_STEP_GAP_MS = 1500;
	// without a peak for this long, the walk is over
	static final long STOP_TIMEOUT_MS = 2000;

	private Mode mode = Mode.WAITING;
	private int unconfirmedSteps;
	private long lastPeakTime;
	private long lastGap;

	private OnDetectionModeSwitchedListener detectionModeListener;
	private OnUnconfirmedStepsChangedListener unconfirmedStepListener;

	private Handler handler;
	private final Runnable stopTimeout = new Runnable() {
		@Override
		public void run() {
			setUnconfirmedSteps(0);
			setMode(Mode.WAITING);
		}
	};

	/**
	 * @return the number of steps to count for this peak, possibly 0
	 */
	public synchronized int filterAndDetectSteps(PeakInfo peakInfo) {
		long gap = peakInfo.time - lastPeakTime;
		boolean regular = mode != Mode.WAITING && gap <= MAX_STEP_GAP_MS
				&& (lastGap == 0 || (gap * 2 >= lastGap && gap <= lastGap * 2));
		lastPeakTime = peakInfo.time;
		lastGap = regular ? gap : 0;
		restartStopTimeout();

		int stepsToAdd = 0;
		if (!regular) {
			setUnconfirmedSteps(1);
			setMode(Mode.DETECTING);
		} else if (mode == Mode.COUNTING) {
			stepsToAdd = 1;
		} else if (unconfirmedSteps + 1 < STEPS_TO_CONFIRM) {
			setUnconfirmedSteps(unconfirmedSteps + 1);
		} else {
			stepsToAdd = unconfirmedSteps + 1;
			// counting first, so that listeners do not take the emptied steps for rejected ones
			setMode(Mode.COUNTING);
			setUnconfirmedSteps(0);
		}
		return stepsToAdd;
	}

	private void restartStopTimeout() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(stopTimeout);
		handler.postDelayed(stopTimeout, STOP_TIMEOUT_MS);
	}

	private synchronized void setMode(Mode newMode) {
		if (mode != newMode) {
			mode = newMode;
			if (detectionModeListener != null) {
				detectionModeListener.onDetectionModeSwitched(newMode);
			}
		}
	}

	private synchronized void setUnconfirmedSteps(int steps) {
		if (unconfirmedSteps != steps) {
			unconfirmedSteps = steps;
			if (unconfirmedStepListener != null) {
				unconfirmedStepListener.onUnconfirmedStepsChanged(steps);
			}
		}
	}

	public synchronized Mode getMode() {
		return mode;
	}

	public synchronized int getUnconfirmedSteps() {
		return unconfirmedSteps;
	}

	public void setDetectionModeListener(OnDetectionModeSwitchedListener listener) {
		detectionModeListener = listener;
	}

	public void setUnconfirmedStepListener(OnUnconfirmedStepsChangedListener listener) {
		unconfirmedStepListener = listener;
	}
}
