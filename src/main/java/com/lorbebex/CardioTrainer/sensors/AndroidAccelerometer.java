package com.lorbebex.CardioTrainer.sensors;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.lorbebex.CardioTrainer.pedometer.ScreenOffNotifier;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * This implements an accelerometer for android devices that handles both the sensor change
 * listening and the wake lock in one place, and re-registers the sensor when the screen turns off.
 */
public class AndroidAccelerometer implements Accelerometer, ScreenOffNotifier.ScreenOffListener{
	private SensorManager sensorManager;
	private AccelerationListener accelerationListener;
	private PowerManager.WakeLock accelerometerWakeLock = null;

	protected AndroidAccelerometer() {
	}

	public static AndroidAccelerometer create(Context context) {
		AndroidAccelerometer accelerometer = new AndroidAccelerometer();
		accelerometer.init(context);
		return accelerometer;
	}

	protected void init(Context context) {
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		accelerationListener = new AccelerationListener();

		// accelerometer should stay on, even when you lock your screen
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// While held, this lock keeps the CPU running, with the screen free to turn off.
		accelerometerWakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "WSL AndroidAccelerometer");
	}

	public void setOnChangedListener(OnChangedListener listener) {
		accelerationListener.setOnChangedListener(listener);
	}

	/**
	 * start and stop must alternate: start asserts that the lock is not held, and stop asserts
	 * that it is.
	 */
	public void start() {
		DebugUtils.assertTrue(!accelerometerWakeLock.isHeld());
		register();
		// The lock is taken even when there is no sensor service and nothing was registered.
		accelerometerWakeLock.acquire();


	}

	private void register(){
		// Readings are requested at the fastest rate the device offers.
		if (null != sensorManager)
			sensorManager.registerListener(accelerationListener, SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_FASTEST);

	}

	public void stop() {
		DebugUtils.assertTrue(accelerometerWakeLock.isHeld());
		unregister();
		accelerometerWakeLock.release();
	}

	private void unregister(){
		if (null != sensorManager)
			sensorManager.unregisterListener(accelerationListener);
	}

	private static class AccelerationListener implements SensorListener {

		public void setOnChangedListener(OnChangedListener listener) {
			this.listener = listener;
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onSensorChanged(int sensor, float[] values) {
			if (listener != null) {
				// Only accelerometer events are passed on. The timestamp is the wall-clock time
				// the event was delivered, not the sensor's own event time.
				if (sensor == SensorManager.SENSOR_ACCELEROMETER){
					listener.onAccelerometerChanged(System.currentTimeMillis(),
							values[0], values[1], values[2]);
				}
			}
		}
		
		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {
		}
		
		/**
		 * While this is null, readings are dropped.
		 */
		private OnChangedListener listener = null;
	};
	
	@Override
	public void onScreenOff() {
		// Re-register so sensor updates keep coming after the screen turns off.
		unregister(); //unregister before register again
		register(); 		
	}

}
