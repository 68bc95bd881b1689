package com.lorbebex.activitymonitor;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Menu;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.Flag;
import com.solveren.walk.hammerhead.BackgroundStepSensorManager;
import com.solveren.walk.hammerhead.HammerUtils;
import com.solveren.walk.hammerhead.StepSensorManager;
import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer;
import com.lorbebex.CardioTrainer.pedometer.AdaptiveThresholdPedometer.PeakInfo;
import com.lorbebex.CardioTrainer.pedometer.StepCounter;
import com.lorbebex.CardioTrainer.sensors.Accelerometer;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.keepscreenon.KeepScreenOnManager;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.activitymonitor.sync.NoomWalkStepSyncer;
import com.lorbebex.activitymonitor.sync.SyncUtils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry point to the activity monitor module; it is implemented as a singleton.
 * <p/>
 * Module usage:
 * ActivityMonitorController.getInstance(context).maybeStartMonitoring();
 */
public class ActivityMonitorController implements Accelerometer.OnChangedListener,
		StepCounter.StepListener, ActivityCache.OnNewDayListener
{

	public interface ActivityMonitorListener
	{
		/**
		 * oldStepCount and newStepCount are day totals before and after the change, not the number
		 * of steps just added.
		 */
		public void onNewStep(ActivityDay updatedDay, int oldStepCount, int newStepCount);
	}

	private static final String EVENT_SUPPORTS_HARDWARE = "Pedometer:Supports Hardware";
	private static final String EVENT_STEP_COMPARISON = "Pedometer:Step Comparison";

	private boolean isUserWatchingScreen;
	private AnalyticsLogger analyticsLogger;

	public interface AnalyticsLogger
	{
		void logEvent(final String eventCode, Map<String, String> dimensions);
	}

	private static final boolean WRITE_TO_DISC_ENABLED = true;
	private static final boolean FLAG_USE_BACKOFF = false;

	private static ActivityMonitorController instance;

	private Timer cleanUpTimer;
	private int numAccelerometerReadingsInBackground;
	private int lingeringValueCount;
	/**
	 * This is the time of the last detected peak, whether or not the peak was counted as a step.
	 */
	private long lastUnconfirmedStepTimeStamp;
	private int stepCount;

	// prevents the cache to be flushed too often
	private long lastFlushTimeStamp;

	private long lastConfirmedStepTimeStamp; // the timestamp of the last confirmed step

	public long timeOfLastAccelerometerValue;
	private ArrayList<ActivityMonitorListener> stepListeners = new ArrayList<ActivityMonitorListener>();

	private final Context context;

	public boolean isProximityFar = true;
	private final ArrayList<PeakInfo> peaksInThisRound = new ArrayList<PeakInfo>();

	private List<OnNewRecordListener> recordListeners = new ArrayList<OnNewRecordListener>();

	private ActivityMonitorSettings settings;
	private final ActivityMonitorAndroidAccelerometer accelerometer;
	public DebugOutputHelper debugOutput;
	private final AdaptiveThresholdPedometer thresholdPedometer;
	private final LowPowerDetector lowPowerDetector;

	private IrregularStepFilter irregularStepFilter;
	private boolean isIrregularStepFilterEnabled = true;

	private final BackgroundStepSensorManager backgroundStepSensorManager;
	private boolean usingBackgroundStepSensor = false;
	private DeviceCompatibilityChecker deviceCompatibilityChecker;
	private KeepScreenOnManager keepScreenOnManager;
	private final ActivityCache activityCache;

	private float startComponentX;
	private float startComponentY;
	private float startComponentZ;
	private boolean alreadyUnstable;

	public static final Flag<Boolean> ENABLE_DAILY_SERVER_EVENT = Flag.setValue(false);

	public static synchronized ActivityMonitorController getInstance(final Context context)
	{
		return getInstance(context, null);
	}

	public static synchronized ActivityMonitorController getInstance(final Context context,
	                                                                 AnalyticsLogger analyticsLogger)
	{
		// The first caller's context and logger are kept for the process. Loggers passed on later
		// calls are ignored.
		if (instance == null)
		{
			instance = new ActivityMonitorController(context, analyticsLogger);
		}
		return instance;
	}

	private ActivityMonitorController(final Context context, AnalyticsLogger analyticsLogger)
	{
		this.context = context;
		this.analyticsLogger = analyticsLogger;

		settings = new ActivityMonitorSettings(context);

		accelerometer = ActivityMonitorAndroidAccelerometer.create(context);

		debugOutput = new DebugOutputHelper();

		thresholdPedometer = new AdaptiveThresholdPedometer();
		// These defaults are replaced by setThresholds on every change of the watched state.
		thresholdPedometer.setMinimumThresholds(0.90, 1.10);
		thresholdPedometer.setStepListener(this);

		lowPowerDetector = new LowPowerDetector(debugOutput);
		backgroundStepSensorManager = new BackgroundStepSensorManager(context, debugOutput);
		// Records whether the hardware step sensor is in use. The hardware flush, the comparison
		// sampling and the support event all depend on it.
		usingBackgroundStepSensor = backgroundStepSensorManager.maybeStart();

		irregularStepFilter = new IrregularStepFilter();
		deviceCompatibilityChecker = new DeviceCompatibilityChecker(settings, debugOutput);

		keepScreenOnManager = new KeepScreenOnManager(context);

		activityCache = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(context));
		activityCache.setOnNewDayListener(this);

		restoreStepCount();
	}

	public void addAccelerometerListener(ActivityMonitorListener steplistener)
	{
		synchronized (stepListeners)
		{
			this.stepListeners.add(steplistener);
		}
	}

	public void addOnNewRecordListener(OnNewRecordListener newRecordListener)
	{
		this.recordListeners.add(newRecordListener);
	}

	public boolean removeAccelerometerListener(ActivityMonitorListener listener)
	{
		synchronized (stepListeners)
		{
			return this.stepListeners.remove(listener);
		}
	}

	/**
	 * This method updates the dependent classes that the screen state has changed and
	 * starts/stops the monitoring if needed.
	 *
	 * @param watching whether the user is watching the screen
	 */
	public void notifyUserIsWatchingChanged(boolean watching)
	{
		notifyHardwareUserIsWatchingChanged(watching);

		DebugUtils.debugLog("WSL", "notifyUserIsWatchingChanged="
				+ String.valueOf(watching));
		this.debugOutput.print("Watched state: " + Boolean.toString(watching), "1", true);
		isUserWatchingScreen = watching;
		setThresholds();

		if (isUserWatchingScreen)
		{

			// Hardware steps gathered while the screen was off are added before monitoring
			// restarts. Then resetting the counter keeps them from being counted again.
			maybeFlushHardwareStepSensorSteps(true);
			maybeStartMonitoring();
		} else
		{
			// -1 skips the detector's resetAfterCalculation so its partial calculation survives.
			// Hardware steps are then reset without being added.
			stopMonitoring(-1);  // Do not lose precious data from the pedometer calculation
			maybeFlushHardwareStepSensorSteps(false);
		}
	}

	private void notifyHardwareUserIsWatchingChanged(boolean watching)
	{
		if (HammerUtils.supportsHardwareStepCounter(this.context))
		{
			StepSensorManager.Mode newMode = StepSensorManager.Mode.LISTEN_IN_BACKGROUND;

			if (watching)
			{
				newMode = StepSensorManager.Mode.LISTEN_IN_FOREGROUND;
			}

			StepSensorManager.getInstance(context).setMode(newMode);
		}
	}

	/**
	 * Set thresholds to account for different gains of accelerometers
	 */
	private void setThresholds()
	{
		String brand = Build.MANUFACTURER;

		// Motorola devices get a wider band, 0.80 to 1.20, instead of 0.90 to 1.10.
		if (brand.equalsIgnoreCase("motorola"))
		{
			thresholdPedometer.setMinimumThresholds(0.80, 1.20);
		} else
		{
			thresholdPedometer.setMinimumThresholds(0.90, 1.10);
		}
	}

	public boolean getIsUserWatchingScreen()
	{
		return isUserWatchingScreen;
	}

	/**
	 * Adds fake steps to the number that we have already calculated
	 *
	 * @param steps number of steps to add
	 */
	public void addFakeSteps(int steps)
	{
		addStepsAndNotify(steps, true);
	}

	// Background methods

	/**
	 * Starts step monitor and creates a timer that stops the accelerometer if it runs too long.
	 */
	public synchronized void maybeStartMonitoring()
	{
		if (!settings.getIsActivityMonitorActive())
		{
			return;
		}
		if (HammerUtils.shouldDisableSoftwarePedometer(context))
		{
			return;
		}

		long currentTimestamp = System.currentTimeMillis();

		maybeSendEvent(currentTimestamp);

		// special case -- if the sensor seems frozen, shut it down and restart it
		if (lowPowerDetector.isListeningForActivity)
		{
			// A round that began more than 10 s ago and is still listening is treated as frozen.
			// The accelerometer is restarted, and the branch below then does not start it again.
			if (currentTimestamp - lowPowerDetector.startedListeningTimeStamp > 10000)
			{
				this.debugOutput.print("!!! NO READINGS !!!", "1", false);
				restartAccelerometer();
			}
		}

		if (!lowPowerDetector.isListeningForActivity)
		{
			lowPowerDetector.isListeningForActivity = true;
			this.debugOutput.print("Calling Run: Start accelerometer", "1", false);

			// make sure steps are recorded for the current day
			checkForDateChangeAndRestoreStepCount();

			this.accelerometer.setOnChangedListener(this);
			this.accelerometer.start();

			if (CompatibilityUtils.isDeviceOnlyCompatibleWithScreenOn() && SyncUtils.isNoomWalk(context))
			{
				keepScreenOnManager.startKeepingScreenOn(isUserWatchingScreen);
			}

			startEmergencyCleanupTimer();
		} else
		{
			if (isUserWatchingScreen && CompatibilityUtils.isDeviceOnlyCompatibleWithScreenOn() && SyncUtils.isNoomWalk(context))
			{
				keepScreenOnManager.setShouldCheckPeriodically(isUserWatchingScreen);
			}
		}

	}

	public void checkForDateChangeAndRestoreStepCount()
	{
		// When the day changes, the in-memory count is reloaded from the cache's new current day.
		// The broadcast carries -1 calories, and the stored pedometer count is set to 0.
		boolean dateChanged = activityCache.updateCurrentDayIfNecessary(Calendar.getInstance());
		if (dateChanged)
		{
			restoreStepCount();
			this.debugOutput.print("DAY UPDATE - STEPCOUNT: " + getStepCount(), "1", false);

			PreferenceFileHelper prefHelper = new PreferenceFileHelper(context, "turkey_pedometer");
			Intent intent = new Intent("com.lorbebex.activitymonitor.PEDOMETER_STEPS_CHANGED");
			int newCalories = -1;
			intent.putExtra("new_calories", newCalories);
			context.sendBroadcast(intent);
			prefHelper.setLong("pedometer_current_step_count", 0);
		}
	}

	/**
	 * Placeholder for sending the daily server event; currently does nothing.
	 *
	 * @param currentTimestamp current time in milliseconds
	 */
	private void maybeSendEvent(long currentTimestamp)
	{
		// server side event sending is removed for now.
		if (!ENABLE_DAILY_SERVER_EVENT.value())
		{
			return;
		}
	}

	/**
	 * Prevent runaway accelerometer when sensor is stuck at high amplitude.
	 *
	 * @param currentTimestamp current time in milliseconds
	 * @return true if the run should be skipped
	 */
	private boolean maybeDoBackoff(long currentTimestamp)
	{
		//limit how often we run but don't turn off the monitoring, 
		if (currentTimestamp - lastUnconfirmedStepTimeStamp > 300000 && currentTimestamp - (timeOfLastAccelerometerValue) < 120000)
		{
			this.debugOutput.print("Backoff: already ran < 2min ago", "1", true);
			return true;
		}

		if (currentTimestamp - (timeOfLastAccelerometerValue) > 120000)
		{
			lowPowerDetector.RUN_EVERY_MS = 120000;
		} else
		{
			lowPowerDetector.RUN_EVERY_MS = 60000;
		}

		return false;
	}

	public synchronized void restartAccelerometer()
	{
		if (lowPowerDetector.isListeningForActivity)
		{
			accelerometer.stop();
			accelerometer.start();
		}
	}

	/**
	 * Cleanup task prevents accelerometer from running too long while the screen is off.
	 */
	private class CleanUpTask extends TimerTask
	{
		@Override
		public void run()
		{
			debugOutput.print("CleanUpTask", "1", true);
			if (!isUserWatchingScreen)
			{
				stopMonitoring(System.currentTimeMillis());

				debugOutput.print("ensuring cleanup", "1", true);
			}
		}
	}

	private void startEmergencyCleanupTimer()
	{
		if (cleanUpTimer == null)
		{
			cleanUpTimer = new Timer();
		}
		// Each start schedules a one-shot check 7 s later. It stops monitoring only if the screen
		// is not being watched at that moment.
		cleanUpTimer.schedule(new CleanUpTask(), 7000);
	}

	// Activity monitoring methods

	@Override
	public synchronized void onAccelerometerChanged(long timeStamp, float mX, float mY, float mZ)
	{
		timeOfLastAccelerometerValue = timeStamp;

		// in case they lock the phone immediately after turning off/on
		if (!lowPowerDetector.isListeningForActivity)
		{
			// Readings that arrive after stopping are dropped. Past 500 such readings this only
			// logs; it does not stop anything.
			lingeringValueCount++;
			if (lingeringValueCount > 500)
			{
				this.debugOutput.print("ARRRRGGG!! Cant stop accelerometer", "1", false);
			}
			return;
		} else
		{
			lingeringValueCount = 0;
		}

		// a long gap since the last start means a new listening round begins
		long timeSinceAccStarted = timeStamp - lowPowerDetector.startedListeningTimeStamp;
		// A gap of more than 20 s since the round's start begins a new round. This must run before
		// saveStartingComponents: resetting the start time here puts this reading inside the 250
		// ms window, so it becomes the new stability baseline.
		if (timeSinceAccStarted > 20000)
		{

			lowPowerDetector.startedListeningTimeStamp = timeStamp;

			numAccelerometerReadingsInBackground = 0;
			this.debugOutput.print("starting to get values", "1", false);
			if (timeSinceAccStarted > 120000)
			{
				this.debugOutput.print(
						"***** Last call: " + timeSinceAccStarted / 60000 + "min ago", "1", false);
			}
		}

		saveStartingComponents(timeStamp, mX, mY, mZ);

		// Transform the values.
		double accelMagnitudeGs = Math.sqrt((mX * mX) + (mY * mY) + (mZ * mZ)) / SensorManager.STANDARD_GRAVITY;

		this.debugOutput.printMagnitude(accelMagnitudeGs);

		numAccelerometerReadingsInBackground++;

		// pass along to step algorithm
		this.thresholdPedometer.onAccelerometerChanged(timeStamp, mX, mY, mZ);

		if (isUserWatchingScreen)
		{
			// extend the run
			lowPowerDetector.startedListeningTimeStamp = timeStamp;
			// While the screen is watched, the round start keeps moving forward. The background
			// timeout and the stability check below never end the run in that state.
			numAccelerometerReadingsInBackground = 0;
		}
		// here we decide if we should turn off the accelerometer  
		// we dont need the continuous count because its running in the same thread as the onStep event is created. 
		else if ((lowPowerDetector.timedOutOrGotEnoughUnconfirmedSteps(timeStamp)) || (componentsAreStable(timeStamp, mX, mY, mZ)))
		{
			// time to turn off the device
			this.debugOutput.print("Stopping accelerometer: " + this.numAccelerometerReadingsInBackground + " values", Integer.toString(this.numAccelerometerReadingsInBackground), false);

			// The software estimate depends on lastConfirmedStepTimeStamp, which saveAndNotifyStep
			// sets to wall-clock time whenever the total changes.
			int stepsToAdd = lowPowerDetector.calculateStepCount(timeStamp, lastConfirmedStepTimeStamp);

			// prevent false steps while just getting in or out of car
			if (!gotEnoughHighMagnitudes())
			{
				stepsToAdd = 0;
			}

			long stepDurationMsecs = timeStamp - lowPowerDetector.timeOfLastCalculation;
			int softwareSteps = stepsToAdd;


			int hardwareSteps = backgroundStepSensorManager.getStepsSinceLastReset();

			if (shouldRateLimitHardwareStepCount(hardwareSteps, stepDurationMsecs))
			{
				maybeSendAnalyticsEvent("Pedometer:Hardware Filtered", new CollectionUtils.MapBuilder<String, String>()
						.put("model", Build.MODEL)
						.put("hardwareSteps", String.valueOf(hardwareSteps))
						.put("softwareSteps", String.valueOf(softwareSteps))
						.put("stepDurationMs", String.valueOf(stepDurationMsecs))
						.getMap());
				hardwareSteps = 0;
			}

			// use the higher number
			stepsToAdd = Math.max(softwareSteps, hardwareSteps);

			//update the step cache
			if (stepsToAdd > 0)
			{
				addStepsAndNotify(stepsToAdd, true);
				maybeLogStepComparison(softwareSteps, hardwareSteps, stepDurationMsecs);
			}

			// The hardware counter is reset before stopping so the next round only counts steps
			// taken after this one.
			backgroundStepSensorManager.resetStepCount(System.currentTimeMillis());
			stopMonitoring(timeStamp);
		}
	}

	private void saveStartingComponents(long timeStamp, float mX, float mY, float mZ)
	{
		// Only readings within 250 ms of the round's start replace the baseline, and only they
		// clear alreadyUnstable. A round whose first reading comes later keeps the previous
		// baseline.
		if ((timeStamp - lowPowerDetector.startedListeningTimeStamp) < 250)
		{
			startComponentX = mX;
			startComponentY = mY;
			startComponentZ = mZ;
			alreadyUnstable = false;
		}
	}

	private boolean componentsAreStable(long timeStamp, float mX, float mY, float mZ)
	{
		// ignore first 250 ms for calibration (startup spike)
		if ((timeStamp - lowPowerDetector.startedListeningTimeStamp) < 250)
		{
			return false;
		}

		// This is compared per axis in raw sensor units, not g. Once any axis drifts more than 0.5
		// from the baseline, the round stays unstable until a new baseline is captured.
		float units = 0.5f;
		if ((Math.abs(mX - startComponentX) > units)
				|| (Math.abs(mY - startComponentY) > units)
				|| (Math.abs(mZ - startComponentZ) > units))
		{
			alreadyUnstable = true;
		}


		// require steady data for more than 500 ms after calibration
		if (alreadyUnstable || (timeStamp - lowPowerDetector.startedListeningTimeStamp) <= 750)
		{
			// Stability is reported only after 750 ms from the round's start: 250 ms of
			// calibration plus more than 500 ms with no axis drift.
			return false;
		}

		debugOutput.print("Components are stable", "", false);
		return true;

	}


	protected synchronized void stopMonitoring(long lastStepTimestamp)
	{
		this.debugOutput.print("Stop monitoring at " + lastStepTimestamp + "; lingering count: " + lingeringValueCount, "1", true);
		if (lastStepTimestamp != -1)
		{
			lowPowerDetector.resetAfterCalculation(lastStepTimestamp);
		}
		deviceCompatibilityChecker.onStop(this.numAccelerometerReadingsInBackground);

		// reset
		this.numAccelerometerReadingsInBackground = 0;
		// Only a running accelerometer is stopped, and only then is the cleanup timer cancelled. A
		// timer is created only in the branch that starts the accelerometer, so it is present
		// whenever this branch runs.
		if (lowPowerDetector.isListeningForActivity)
		{
			this.debugOutput.print("Stop monitoring - stop accelerometer", "1", true);
			this.accelerometer.stop();
			lowPowerDetector.isListeningForActivity = false;
			cleanUpTimer.cancel();
			cleanUpTimer = null;

		}

		thresholdPedometer.reset();
		debugOutput.maybeRestartLogFile(context);

		if (CompatibilityUtils.isDeviceOnlyCompatibleWithScreenOn() && SyncUtils.isNoomWalk(context))
		{
			keepScreenOnManager.stopKeepingScreenOn();
		}

	}

	public void enableIrregularStepFilter(boolean should_enable)
	{
		DebugUtils.debugLog("IrregularStepFilterNEW", "enableIrregularStepFilter: " + String.valueOf(should_enable));
		isIrregularStepFilterEnabled = should_enable;
	}

	@Override
	public void onStep(PeakInfo peakInfo)
	{
		// keep recent peaks for the magnitude check
		updatePeaksInThisRound(peakInfo);

		long msSinceOldStep = peakInfo.time - lastUnconfirmedStepTimeStamp;
		debugOutput.print("OnStep: " + Long.toString(msSinceOldStep) + " - " + peakInfo.magnitude, "1", false);
		debugOutput.print("OnStep: thresholds low " + String.format("%.2f", thresholdPedometer.getAdaptiveLow()) + " high " + String.format("%.2f", thresholdPedometer.getAdaptiveHigh()), "1", false);

		if (!isUserWatchingScreen)
		{
			//on screen off, use step timer with interpolation math
			if (msSinceOldStep < 1200 && msSinceOldStep > 150)
			{
				// Only gaps between 150 and 1200 ms feed the interpolated count. Any other gap
				// just keeps the listening window open.
				lowPowerDetector.updateStepsInterpolationCalculation(peakInfo, peakInfo.time, lastUnconfirmedStepTimeStamp);
			} else
			{
				// extends at least enough time from this step for immediately subsequent timers to pop.
				lowPowerDetector.maybeExtendListeningPeriod(peakInfo.time);
			}

		} else
		{
			//on screen on, add everything unless really impossible (like steps less than 250ms apart)
			if (isIrregularStepFilterEnabled)
			{
				// With the filter enabled, only the lower 250 ms bound applies. The filter itself
				// decides how many steps a peak yields, possibly zero.
				if (msSinceOldStep > 250)
				{
					int stepsToAdd = irregularStepFilter.filterAndDetectSteps(peakInfo);
					if (stepsToAdd > 0)
					{
						addStepsAndNotify(stepsToAdd, true);
						DebugUtils.debugLog(IrregularStepFilter.TAG, "new steps: " + String.valueOf(getStepCount()));
					}

				}
			} else
			{
				// not filtering this step; when not filtering, we need to use a less strict time
				if (msSinceOldStep < 1500 && msSinceOldStep > 250)
				{
					// Without the filter, each peak is one step, and only if it is between 250 and
					// 1500 ms after the previous peak.
					addStepsAndNotify(1, true);
				}
			}
		}

		// This is updated for every detected peak, including ones that were rejected. The next gap
		// is therefore always measured from the previous peak.
		lastUnconfirmedStepTimeStamp = peakInfo.time;
		DebugUtils.debugLog("WSL SCREEN_ON", "Step: " + String.valueOf(getStepCount()));
	}

	// if at least 50% of the recent peaks have mag>1.32, then it constitutes a walk

	private boolean gotEnoughHighMagnitudes()
	{

		final double THRESHOLD = 1.32f; // this is the magnitude value
		final float PERCENTAGE_NEEDED = 0.50f;
		int passingSteps = 0;
		int stepCount = peaksInThisRound.size();

		for (int i = 0; i < stepCount; i++)
		{
			PeakInfo peakInfo = peaksInThisRound.get(i);
			if (peakInfo.magnitude > THRESHOLD)
			{
				passingSteps++;
			}
		}
		// Example: with 10 peaks, 5 above 1.32 gives 5 >= 5.0, so it passes. An empty window gives
		// 0 >= 0, which also passes. So a round with no recent peaks keeps its software count.
		if (passingSteps >= PERCENTAGE_NEEDED * stepCount)
		{
			return true;
		}

		return false;
	}

	private void updatePeaksInThisRound(PeakInfo peakInfo)
	{
		peaksInThisRound.add(peakInfo);

		Calendar now = Calendar.getInstance();
		long currentTime = now.getTimeInMillis();

		// add the new, trim off old ones so that we only compare step magnitude over the past 15 seconds
		Iterator<PeakInfo> it = peaksInThisRound.iterator();
		while (it.hasNext())
		{
			PeakInfo someOldValue = it.next();
			// Peaks more than 15000 ms older than the current wall-clock time are dropped. The
			// window therefore holds only the last 15 s of peaks.
			if ((currentTime - someOldValue.time)
					> 15000)
			{
				it.remove();
			}
		}
	}

	private void maybeFlushHardwareStepSensorSteps(boolean saveHardwareStepCount)
	{
		if (usingBackgroundStepSensor)
		{
			if (saveHardwareStepCount)
			{
				int stepsToAdd = backgroundStepSensorManager.getStepsSinceLastReset();
				if (stepsToAdd > 0)
				{
					addStepsAndNotify(stepsToAdd, true);
				}
			}
			backgroundStepSensorManager.resetStepCount(System.currentTimeMillis());
		}
	}

	/**
	 * Wrapper function that updates the stored step count and checks whether we need
	 * to update the day first.
	 *
	 * @param steps number of steps to add
	 * @param async whether the new step count is written to the db cache
	 */
	private void addStepsAndNotify(int steps, boolean async)
	{
		// The date check runs first so the base count belongs to the current day before the steps
		// are added.
		checkForDateChangeAndRestoreStepCount();
		int newStepCount = getStepCount() + steps;
		saveAndNotifyStep(newStepCount, async);
	}

	/**
	 * Updates the step count information (used in onStep when a valid step is detected),
	 * inserts the step to the cache and propagates the event to the corresponding listeners.
	 *
	 * @param newStepCount the new total step count
	 * @param insert       Determines whether the new step count to add to the db cache and flushes if needed.
	 */
	private void saveAndNotifyStep(int newStepCount, boolean insert)
	{
		int oldStepCount = getStepCount();
		this.stepCount = newStepCount;

		Calendar now = Calendar.getInstance();
		lastConfirmedStepTimeStamp = now.getTimeInMillis();

		if (insert)
		{
			// Steps whose detector magnitude is above 2.45 are recorded as activity level 2; all
			// others are recorded as level 1.
			if (lowPowerDetector.magnitude > 2.45)
			{
				activityCache.recordActivityLevel(now, 2);
			} else
			{
				activityCache.recordActivityLevel(now, 1);
			}

			activityCache.recordStep(now, lowPowerDetector.magnitude);
			activityCache.updateTotalStepCount(newStepCount);

			// With the screen off, every inserted step forces a flush so the 5-minute limit never
			// delays it.
			if (!isUserWatchingScreen)
			{
				flushCache(lastConfirmedStepTimeStamp, true);
			}
		}

		this.debugOutput.print("SAVED-STEPS: " + newStepCount, "1", false);

		// Share the new step count with other apps
		NoomWalkStepSyncer.sendNewStep(context, newStepCount);

		// Step listeners are called while holding the same lock used by add and remove.
		synchronized (stepListeners)
		{
			for (ActivityMonitorListener listener : stepListeners)
			{
				listener.onNewStep(activityCache.getCurrentDay(), oldStepCount, newStepCount);
			}
		}

		// Listeners are notified on every update while the total exceeds the stored record, not
		// only the first time it is beaten.
		maybeNotifyAboutNewRecord(newStepCount);
	}

	/**
	 * Invalidates the step cache, inserting any data that was not added in the database.
	 * The cache has a timeout of 5 minutes (it's flushed, in case it was previously flushed less than
	 * 5 minutes ago).
	 *
	 * @param timestamp current timestamp
	 */

	public void flushCache(long timestamp, boolean force)
	{
		// 300000 ms is 5 minutes; force bypasses the limit. Example: with the last flush at t=0,
		// an unforced call at 200000 does nothing and one at 300001 flushes.
		if (timestamp - lastFlushTimeStamp > 300000 || force)
		{
			activityCache.flush();
			lastFlushTimeStamp = timestamp;
		}
	}

	private void restoreStepCount()
	{
		int totalCount = activityCache.getCurrentDay().getTotalStepCount();
		this.debugOutput.print("stepcount restored: " + totalCount, "1", true);

		stepCount = totalCount;

		// Called with insert false, so nothing is written back to the cache. The sync broadcast,
		// step listeners and record check still run. From the constructor, no listeners are
		// registered yet.
		saveAndNotifyStep(totalCount, false);
	}

	public int getStepCount()
	{
		return stepCount;
	}

	// GUI Methods

	public DebugOutputHelper getDebugOutputHelper()
	{
		return this.debugOutput;
	}

	public void stopMonitoring()
	{
		debugOutput.print("ActivityMonitorController.stopMonitoring", "1", false);
		flushCache(System.currentTimeMillis(), true);
		// Passing 0 instead of -1 makes the detector's resetAfterCalculation run.
		stopMonitoring(0);
	}

	public ActivityDay getActivityDay()
	{
		return this.activityCache.getCurrentDay();
	}

	public synchronized boolean isListening()
	{
		return lowPowerDetector.isListeningForActivity;
	}

	public long getTimeOfLastAccelerometerValue()
	{
		return this.timeOfLastAccelerometerValue;
	}

	// Menu helper methods

	public void maybeCreateDebugMenuItem(Menu menu)
	{
		debugOutput.maybeCreateDebugMenuItem(menu);
	}

	public void restartLogFile()
	{
		debugOutput.restartLogFile(context);
	}

	public Context getContext()
	{
		return context;
	}

	public void manuallyUpdateStepCount(int newStepCount)
	{
		// This sets an absolute total without checking for a date change first.
		saveAndNotifyStep(newStepCount, true);
	}

	public void manuallyAddSteps(int steps)
	{
		checkForDateChangeAndRestoreStepCount();
		int newStepCount = getStepCount() + steps;
		saveAndNotifyStep(newStepCount, true);
	}

	@Override
	public void onSwitchToNewDay(int stepsBeforeFinished)
	{
		// updates the record steps for day
		if (settings.getRecordStepsForDay() < stepsBeforeFinished)
		{
			// The record only ever grows; a finished day with fewer steps leaves it unchanged.
			settings.setRecordStepsForDay(stepsBeforeFinished);
		}

		// Both per-day notification flags are cleared so the new day can notify again.
		settings.setHasAlreadyReceivedRecordNotificationToday(false);
		settings.setHasAlreadyScheduledShareRecordNotificationToday(false);
	}

	private void maybeNotifyAboutNewRecord(int currentStepCount)
	{
		// notifies the listeners when the step count beats the daily record
		int recordStepCount = settings.getRecordStepsForDay();

		if (currentStepCount > recordStepCount)
		{
			for (OnNewRecordListener listener : recordListeners)
			{
				listener.onNewRecord(currentStepCount);
			}
		}
	}

	private void maybeSendAnalyticsEvent(String eventCode, Map<String, String> dimensions)
	{
		if (analyticsLogger != null)
		{
			analyticsLogger.logEvent(eventCode, dimensions);
		}
	}

	public interface OnNewRecordListener
	{
		public void onNewRecord(int stepsDuringDay);
	}

	private boolean shouldRateLimitHardwareStepCount(int hardwareSteps, long durationInMsecs)
	{
		// Discard hardware counts that imply an implausibly fast step rate
		boolean shouldRateLimit = false;
		double maxRunningSpeed = 6.0;
		if (durationInMsecs != 0)
		{
			// Example: 30 hardware steps over 4000 ms is 7.5 steps/s, above 6, so the count is
			// discarded. A zero duration never rate-limits.
			double stepsPerSecond = hardwareSteps / (durationInMsecs / 1000.0);
			if (stepsPerSecond > maxRunningSpeed)
			{
				shouldRateLimit = true;
			}
		}
		return shouldRateLimit;
	}

	private void maybeLogStepComparison(int softwareSteps, int hardwareSteps, long durationInMsecs)
	{
		this.debugOutput.print("ActivityMonitorController: Steps calculated: from hardware:" + hardwareSteps + "; LowPowerDetector (software): " + softwareSteps, "1", true);

		if (usingBackgroundStepSensor)
		{
			int sampleChance = 60;
			// nextInt(60) < 1 sends the comparison on about 1 in 60 calls.
			int shouldSampleResult = new Random().nextInt(sampleChance);

			if (shouldSampleResult < 1)
			{
				maybeSendAnalyticsEvent(EVENT_STEP_COMPARISON, new CollectionUtils.MapBuilder<String, String>()
						.put("hardwareCount", String.valueOf(hardwareSteps))
						.put("softwareCount", String.valueOf(softwareSteps))
						.put("durationInSecs", String.valueOf(durationInMsecs / 1000.0))
						.getMap());
			}
		}
	}

	public IrregularStepFilter getIrregularStepFilter()
	{
		return this.irregularStepFilter;
	}

	public IrregularStepFilter.Mode getDetectionMode()
	{
		return getIrregularStepFilter().getMode();
	}

	public void logDeviceUsingHardwareStepSensors()
	{
		if (usingBackgroundStepSensor)
		{
			maybeSendAnalyticsEvent(EVENT_SUPPORTS_HARDWARE, new CollectionUtils.MapBuilder<String, String>()
					.put("model", Build.MODEL)
					.getMap());
		}
	}
}
