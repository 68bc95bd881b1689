/*
 * Binds to StepCountService and registers the listener once the binder arrives. Disconnect removes
 * the listener first, then unbinds.
 */
package com.lorbebex.activitymonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to the step count service while it shows live steps: the listener gets every
 * step from connect until disconnect.
 */
public class StepCountServiceConnector implements ServiceConnection {

	private final Context context;
	private final ActivityMonitorController.ActivityMonitorListener listener;
	private StepCountService service;
	private boolean isBound;

	public StepCountServiceConnector(Context context, ActivityMonitorController.ActivityMonitorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void connect() {
		if (!isBound) {
			// The bind result is kept so that disconnect unbinds only after a bind that succeeded.
			isBound = StepCountService.bindLocally(context, this);
		}
	}

	/**
	 * Works whether or not the service has connected yet: without a service, only the unbind runs.
	 * A second call does nothing.
	 */
	public void disconnect() {
		if (service != null) {
			service.removeAccelerometerListener(listener);
			service = null;
		}
		if (isBound) {
			context.unbindService(this);
			isBound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((StepCountService.LocalBinder) binder).getService();
		service.setAccelerometerListener(listener);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The listener cannot be removed here because the service object is gone. isBound stays
		// true, so disconnect still unbinds.
		service = null;
	}
}
