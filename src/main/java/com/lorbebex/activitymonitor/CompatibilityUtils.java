package com.lorbebex.activitymonitor;

/**
 * What the device compatibility checker found out about this device's accelerometer.
 */
public class CompatibilityUtils {

	static boolean accelerometerWorksWithScreenOff = true;

	/**
	 * True on devices whose accelerometer gives no readings while the screen is off.
	 */
	public static boolean isDeviceOnlyCompatibleWithScreenOn() {
		return !accelerometerWorksWithScreenOff;
	}

	/**
	 * True when the pedometer cannot count in the background on this device.
	 */
	public static boolean isDeviceIncompatible() {
		return isDeviceOnlyCompatibleWithScreenOn();
	}
}
