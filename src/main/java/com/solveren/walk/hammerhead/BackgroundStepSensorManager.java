package com.solveren.walk.hammerhead;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solveren.common.utils.Flag;
import com.lorbebex.activitymonitor.DebugOutputHelper;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts step-detector events into a preference file, so the count survives process restarts.
 * Synchronized methods keep each read-modify-write of the stored count whole.
 */
public class BackgroundStepSensorManager  implements SensorEventListener {
	
	/**
	 * When false, isRunningOnSupportedHardware returns false, so maybeStart never registers and
	 * stop never unregisters.
	 */
	private static final Flag<Boolean> ENABLE_HARWARE_BACKGROUND_STEP_SENSOR = Flag.setValue(true);

	private static final String KEY_STEPS_SINCE_LAST_RESET = "KEY_STEPS_SINCE_LAST_RESET";
	private static final String KEY_LAST_RESET_TIME = "KEY_LAST_RESET_TIME";
	private static final String KEY_LAST_RECEIVED_STEP_TIME = "KEY_LAST_RECEIVED_STEP_TIME";
	
    private Context appContext;
    private DebugOutputHelper debugOutput;
    private SensorManager sensorManager;
    private Sensor stepDetector;
    private PreferenceFileHelper preferenceFileHelper;
    /**
     * All stored values are read from this file; with a different name, counts start again from
     * the default 0.
     */
    private static String SETTINGS_FILE_NAME = "BackgroundSensorManager";

    // Device models on which the step detector is never used
    @SuppressWarnings("serial")
    private static Set<String> BLACKLISTED_DEVICES = new HashSet<String>() {
        {
            add("XT1030");
            add("XT1049");
            add("XT1050");
            add("XT1052");
            add("XT1053");
            add("XT1055");
            add("XT1056");
            add("XT1058");
            add("XT1060");
        }
    };
	
	
    /**
     * Creates a new instance of <code>BackgroundStepSensorManager</code>. 
     * @param context Any context for the <i>native</i> Sensor manager to work with.
     * @param debugOutput Debug output for showing some debug messages.
     */
	public BackgroundStepSensorManager(Context context, DebugOutputHelper debugOutput) {
		// Keeps the application context, so this instance does not hold on to the context it was
		// given.
		this.appContext = context.getApplicationContext();
		this.debugOutput = debugOutput;
		preferenceFileHelper = new PreferenceFileHelper(appContext, SETTINGS_FILE_NAME);
	}

	/**
	 * Attempts to start the {@code TYPE_STEP_DETECTOR} sensor,
	 * checking that the hardware is supported, and the Android version is 4.4 KitKat or higher.
	 * @return True if started; False otherwise.
	 */
	public boolean maybeStart() {
		debugPrint("maybeStart:running:");
		boolean started = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && isRunningOnSupportedHardware()) {
			sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
			stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
			// The four-argument overload needs KitKat, hence the version check. A max report
			// latency of 0 delivers events without batching.
			sensorManager.registerListener(this, stepDetector, SensorManager.SENSOR_DELAY_NORMAL, 0);
			started = true;
		}
		return started;
	}

	/**
	 * Stops the sensor, by unregistering this class from the <i>native</i> Sensor manager. 
	 */
	public void stop() {
		debugPrint("stop()");
		// Runs the same check maybeStart uses, so unregistering happens only where registering
		// could have happened.
		if (isRunningOnSupportedHardware())
			sensorManager.unregisterListener(this);
	}
	
	/**
	 * Resets (sets to 0) the step count, and updates the <b>last reset time</b> so that the next call to {@link #getStepsSinceLastReset()} 
	 * will return the number of steps taken since this method was called.
	 * @param lastResetDate The time of the reset, stored as the last reset time.
	 */
	public synchronized void resetStepCount(long lastResetDate) {
		// Logs the count that is about to be discarded.
		debugPrint("resetStepCount: " + lastResetDate + "; stepsSinceLastReset=" + getStepsSinceLastReset());
		preferenceFileHelper.setInt(KEY_STEPS_SINCE_LAST_RESET , 0);
		preferenceFileHelper.setLong(KEY_LAST_RESET_TIME , lastResetDate);
	}
	
    /**
     * Returns the number of steps taken since we last called the {@link #resetStepCount(long)} method. 
     * @return The number of steps taken since <i>last reset</i> was performed.
     */	
	public synchronized int getStepsSinceLastReset() {
		// Reads straight from preferences, so steps stored before a restart are included.
		return getLastStepCount();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		debugPrint("onSensorChanged: " + event.sensor.getName());
		// The step detector reports one event per step, with values[0] set to 1.0.
		if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR && event.values.length > 0) {
			int steps = (int) event.values[0];
			debugPrint("taking new steps: " + steps + " date is " + event.timestamp);
			// Zero and negative values are dropped, so this path never lowers the stored count.
			if (steps > 0) {
			    onUpdate(steps);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		String accuracyString;
		switch (accuracy) {
			case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
				accuracyString = "accuracy high";
				break;
			case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
				accuracyString = "accuracy medium";
				break;
			case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
				accuracyString = "accuracy low";
				break;
			case SensorManager.SENSOR_STATUS_UNRELIABLE:
				accuracyString = "unreliable data";
				break;
			case SensorManager.SENSOR_STATUS_NO_CONTACT:
				accuracyString = "no contact";
				break;
			default:
				accuracyString = "unknown accuracy";
				break;
		}

		debugPrint("onAccuracyChanged: " + accuracy + " (" + accuracyString + ")");
	}

    /**
     * Adds the newly detected steps to the stored step count.
     */
	private synchronized void onUpdate(int newStepCount) {
	    // Stored 120 plus one detected step writes 121. Synchronization keeps a concurrent reset
	    // from being overwritten with the old total.
	    setLastStepCount(getLastStepCount() + newStepCount);
	}
	
	/**
	 * Writes the total since the last reset and stamps the current wall-clock millis as the last
	 * received step time.
	 */
	private synchronized void setLastStepCount(int stepsSinceLastReset) {
		debugPrint("setLastStepCount: " + stepsSinceLastReset);
		preferenceFileHelper.setInt(KEY_STEPS_SINCE_LAST_RESET , stepsSinceLastReset);
		preferenceFileHelper.setLong(KEY_LAST_RECEIVED_STEP_TIME , Calendar.getInstance().getTimeInMillis());
	}
	
	private synchronized int getLastStepCount() {
		// Defaults to 0 when nothing has been stored yet.
		return preferenceFileHelper.getInt(KEY_STEPS_SINCE_LAST_RESET , 0);
	}
    	
    /**
     * Check that Android version is 4.4+, device is not blacklisted, and it has the {@code TYPE_STEP_DETECTOR} sensor.
     * @return True when running on supported Android version, and device has the (hardware) sensor.
     */
    public boolean isRunningOnSupportedHardware() {
        // Exact, case-sensitive match on Build.MODEL; models missing from the set pass.
        boolean isBlacklistedDevice = BLACKLISTED_DEVICES.contains(android.os.Build.MODEL);
        // check whether we want to disable this feature
        boolean result = false;
        // Any one of the three conditions disables the sensor; the log message covers all three.
        if (!ENABLE_HARWARE_BACKGROUND_STEP_SENSOR.value() || !AndroidVersionUtils.isVersionKitKatOrHigher() || isBlacklistedDevice) {
            debugPrint("isRunningOnSupportedHardware:NO: disabled by a flag or not running on 4.4 or >");
            result = false;
        } else {
        	result = isSensorPresent(appContext);
        }
        return result;
    }
		
	/**
	 * Returns true | false whether {@code Sensor.TYPE_STEP_DETECTOR} is present.
	 * @return true if device has NON EMPTY SensorManager.getSensorList(Sensor.TYPE_STEP_DETECTOR).
	 */
	private static boolean isSensorPresent(Context applicationContext) {
		SensorManager sensorManager = (SensorManager)applicationContext.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> matchingSensors = sensorManager.getSensorList(Sensor.TYPE_STEP_DETECTOR);
		// An empty list means the device has no step detector.
		return ! matchingSensors.isEmpty();
	}

	private void debugPrint(String message) {
		debugOutput.print("BackgroundStepSensorManager:" + message, "1", false);
	}
	
}
