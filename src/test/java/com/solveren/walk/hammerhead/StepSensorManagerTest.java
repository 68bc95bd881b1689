/*
 * Checks that on a device with a hardware step counter the controller counts from that sensor and
 * not the accelerometer. The sensor is registered before the app's onCreate and the singletons are
 * reset, so the controller is built seeing it.
 */
package com.solveren.walk.hammerhead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepSensorManagerTest {

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void theHardwareCounterCountsInsteadOfTheAccelerometer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
		Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		sensors.addSensor(stepCounter);

		// the process starts on a phone with a step counter
		CoreTestSupport.resetSingletons();
		app.onCreate();
		ActivityMonitorController controller = ActivityMonitorController.getInstance(app);
		controller.maybeStartMonitoring();
		// With the step counter present, the controller is expected not to listen to the
		// accelerometer.
		assertEquals(false, controller.isListening());

		// 5000 sets the starting reading, 5040 adds 40, and 3, lower than the last reading, is
		// counted whole, giving 43.
		for (int counter : new int[] { 5000, 5040, 3 }) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] { counter }).build());
		}
		// 40 steps, then 3 since a reboot
		assertEquals(43, controller.getStepCount());
	}
}
