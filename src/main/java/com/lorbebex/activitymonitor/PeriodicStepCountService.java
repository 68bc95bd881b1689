/*
 * Service that, on each start command, asks the ActivityMonitorController to begin monitoring when
 * the activity-monitor setting is on. The static start method decides whether to send the start
 * request at all, and lifecycle events are logged through the controller's debug output.
 */
package com.lorbebex.activitymonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solveren.walk.hammerhead.HammerUtils;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

public class PeriodicStepCountService extends Service {
	
	private ActivityMonitorController controller;
	private ActivityMonitorSettings settings;
		
	/**
	 * Returns true only when a start request was sent; when HammerUtils reports that the software
	 * pedometer should be disabled, nothing is started and false is returned.
	 */
	public static boolean start(Context context)
	{
		boolean started = false;
		
		if (!HammerUtils.shouldDisableSoftwarePedometer(context)) {
			Intent startIntent = new Intent(context, PeriodicStepCountService.class);
			context.startService(startIntent);
			started = true; 
		}
		return started;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        
        Context context = getApplicationContext();
        settings = new ActivityMonitorSettings( context );
        
        controller = ActivityMonitorController.getInstance(context);
		
		controller.getDebugOutputHelper().print("PeriodicStepCountService.onCreate()", "1", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	controller.debugOutput.print("onStartCommand-start", "1", false);
    	// The setting is read on every start command, so a change takes effect on the next start;
    	// when it is off the service still runs but starts nothing.
    	if ( settings.getIsActivityMonitorActive() ) {
			controller.maybeStartMonitoring();
    	}
    	controller.debugOutput.print("onStartCommand-end", "1", false);
        // The start mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

		controller.getDebugOutputHelper().print("PeriodicStepCountService.onDestroy()", "1", false);
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		DebugOutputHelper debugOutput = this.debugOutputHelper;
		if ( debugOutput != null ) {
			debugOutput.writeLine("onBind: called");
		}

		// Binding isn't offered: clients get a null binder.
		return null;
	}

	private DebugOutputHelper debugOutputHelper;
    
}
