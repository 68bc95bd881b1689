package com.lorbebex.activitymonitor.keepscreenon;

import android.content.Context;
import android.os.PowerManager;

/**
 * On devices whose accelerometer stops with the screen off, keeps the screen on, dim, while a
 * background round listens. A screen the user watches stays on by itself.
 */
public class KeepScreenOnManager {

	private final PowerManager.WakeLock screenWakeLock;

	public KeepScreenOnManager(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		screenWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WSL KeepScreenOn");
		screenWakeLock.setReferenceCounted(false);
	}

	public void startKeepingScreenOn(boolean userIsWatching) {
		if (!userIsWatching) {
			screenWakeLock.acquire();
		}
	}

	/**
	 * While the user watches, the round needs no help from this lock.
	 */
	public void setShouldCheckPeriodically(boolean userIsWatching) {
		if (userIsWatching) {
			stopKeepingScreenOn();
		}
	}

	public void stopKeepingScreenOn() {
		if (screenWakeLock.isHeld()) {
			screenWakeLock.release();
		}
	}
}
