package com.solveren.walk.hammerhead;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Where the device has a hardware step counter, it counts the steps and the accelerometer
 * pedometer stays off.
 */
public class HammerUtils {

	public static boolean supportsHardwareStepCounter(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}

	public static boolean shouldDisableSoftwarePedometer(Context context) {
		return supportsHardwareStepCounter(context);
	}

	public static void maybeIntegrateHardwarePedometerOrStepSimulator(Context context) {
		if (supportsHardwareStepCounter(context)) {
			StepSensorManager.getInstance(context).setMode(StepSensorManager.Mode.LISTEN_IN_BACKGROUND);
		}
	}
}
