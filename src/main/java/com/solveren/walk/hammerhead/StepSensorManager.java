package com.solveren.walk.hammerhead;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

/**
 * Adds the steps of the hardware step counter to today's count. The counter gives the steps since
 * boot; its last value is kept in a preference file, so steps taken while the app was not running
 * are added too. In the background its events are batched.
 */
public class StepSensorManager implements SensorEventListener {

	public enum Mode {
		LISTEN_IN_BACKGROUND, LISTEN_IN_FOREGROUND
	}

	private static final int BACKGROUND_MAX_REPORT_LATENCY_US = 5 * 60 * 1000 * 1000;
	private static final String KEY_LAST_COUNTER_VALUE = "KEY_LAST_COUNTER_VALUE";

	private static StepSensorManager instance;

	private final Context context;
	private final SensorManager sensorManager;
	private final Sensor stepCounter;
	private final PreferenceFileHelper preferences;
	private Mode mode;

	public static synchronized StepSensorManager getInstance(Context context) {
		if (instance == null) {
			instance = new StepSensorManager(context.getApplicationContext());
		}
		return instance;
	}

	private StepSensorManager(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		preferences = new PreferenceFileHelper(context, "StepSensorManager");
	}

	public synchronized void setMode(Mode newMode) {
		if (stepCounter != null && newMode != mode) {
			sensorManager.unregisterListener(this);
			mode = newMode;
			sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL,
					newMode == Mode.LISTEN_IN_FOREGROUND ? 0 : BACKGROUND_MAX_REPORT_LATENCY_US);
		}
	}

	public synchronized void unregister() {
		sensorManager.unregisterListener(this);
		mode = null;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		int counterValue = (int) event.values[0];
		int lastCounterValue = preferences.getInt(KEY_LAST_COUNTER_VALUE, -1);
		preferences.setInt(KEY_LAST_COUNTER_VALUE, counterValue);
		// a counter below the last value was reset by a reboot and counts from 0
		int steps = counterValue >= lastCounterValue ? counterValue - lastCounterValue : counterValue;
		if (lastCounterValue >= 0 && steps > 0) {
			ActivityMonitorController.getInstance(context).manuallyAddSteps(steps);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
