/*
 * Service that keeps the ActivityMonitorController monitoring while the activity-monitor setting
 * is on, and hands out two binders: a local one that gives in-process code the service object, and
 * an IStepCountService stub that forwards each new step to a remote callback. Adding a listener
 * marks the user as watching and starts monitoring. Removing one marks them as not watching:
 * immediately if the service was never start-commanded, otherwise after a 30 second Timer that
 * also stops the service. Watching again before the timer fires cancels it. Setting changes switch
 * monitoring on or off through setMonitoringEnabled.
 */
package com.lorbebex.activitymonitor;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.solveren.android.pedometer.R;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.SettingsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class StepCountService extends Service implements SettingsHelper.OnSettingChangedListener  {

	/**
	 * getService is package-private, so only code in this package can reach the service through
	 * the local binder.
	 */
	public class LocalBinder extends Binder {
		StepCountService getService() {
			return StepCountService.this;
		}
	}

	/**
	 * onBind checks only whether this extra is present; its value is never read.
	 */
	public static final String IS_REMOTE_CONNECTION_EXTRA = "IS_REMOTE_CONNECTION_EXTRA";
	
	
	private ActivityMonitorController controller;
	private ActivityMonitorSettings settings;
	private IBinder mBinder;
	
	/**
	 * Stays false until the first onStartCommand and decides whether un-watching is delayed or
	 * reported at once.
	 */
	private boolean wasStartedAsStickyService;
	/**
	 * Holds the pending delayed stop, or null when none is scheduled; at most one is kept.
	 */
	private Timer timer;
	
	/**
	 * The service is started before it is bound so it outlives the binding. onStartCommand then
	 * marks it sticky, which makes unwatching go through the delayed stop. The system keeps one
	 * binder per bind intent, extras aside, so the local intent carries an action that a remote
	 * client's intent lacks.
	 */
	public static boolean bindLocally(Context context, ServiceConnection connection) {
		Intent serviceIntent =  new Intent( context, StepCountService.class ).setAction( LocalBinder.class.getName() );
			
		context.startService(serviceIntent);
		
		// The start request above is sent even if this bind fails and false is returned.
		return context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
    public void onCreate() {
        super.onCreate();
        
        Context context = getApplicationContext();
        settings = new ActivityMonitorSettings( context );
        // Registering here is what lets onSettingChanged switch monitoring when the user toggles
        // the setting.
        settings.addOnSettingChangedListener( this );
        mBinder = new LocalBinder();
        

        controller = ActivityMonitorController.getInstance(context);
		setMonitoringEnabled( true );
		debugOutputHelper = controller.getDebugOutputHelper();
        debugOutputHelper.writeLine("onCreate: called");
		debugOutputHelper.print("StepCountService.onCreate()", "1", false);
		
		// A freshly created instance counts as non-sticky until a start command arrives.
		wasStartedAsStickyService = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugOutputHelper debugOutput = this.debugOutputHelper;
        if ( debugOutput != null ) {
            debugOutput.writeLine("onStartCommand: called");
        }
        
        DebugUtils.debugLog("WSL", "Started as sticky");
        // Any start command sets the flag; bindLocally always sends one before binding.
        wasStartedAsStickyService = true;
        
        return Service.START_STICKY;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	
    	DebugUtils.debugLog("WSL", "all onUnbind(intent)");
    	return super.onUnbind(intent);
    } 

    @Override 
    public void onLowMemory()
    {
    	controller.flushCache(System.currentTimeMillis(), true);
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();

		controller.getDebugOutputHelper().print("StepCountService.onDestroy()", "1", false);
		DebugOutputHelper debugOutput = this.debugOutputHelper;
        if ( debugOutput != null ) {
            debugOutput.writeLine("onDestroy: called");
    		setMonitoringEnabled( false );
        }
        // Cancelling the timer keeps the delayed task from running after the service is destroyed.
        if(timer != null) {
        	timer.cancel();
        	timer = null;
        }
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		DebugOutputHelper debugOutput = this.debugOutputHelper;
		if ( debugOutput != null ) {
			debugOutput.writeLine("onBind: called");
		}
		
		IBinder ret;
		
		// A new stub is built for each onBind call, and each stub holds its own callback.
		if ( intent.hasExtra( IS_REMOTE_CONNECTION_EXTRA ) ) {
			DebugUtils.debugLog("WSL", "onBind=remote");
			ret =  new RemoteStepCountServiceStub();
		}
		else {
			DebugUtils.debugLog("WSL", "onBind=local");
			ret = mBinder;
		}
		
		return ret;
	}
	
	/**
	 * The first branch needs both watching and the setting on; watching with the setting off falls
	 * into the else branch and is handled like un-watching.
	 */
	public void setWeAreBeingWatched(Activity activityToFinish, boolean weAreBeingWatched) {
		DebugUtils.debugLog("WSL", "setWeAreBeingWatched="+String.valueOf(weAreBeingWatched));
		
		if(weAreBeingWatched && settings.getIsActivityMonitorActive()) {
			controller.notifyUserIsWatchingChanged(weAreBeingWatched);
			controller.maybeStartMonitoring();
			if(timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} else {
			if(wasStartedAsStickyService) {
				if(timer == null) {
					timer = new Timer();
					// The delay is 30 s (30*1000 ms); an existing timer isn't rescheduled, so the
					// delay counts from the first un-watch.
					timer.schedule(new SetDelayedWeAreBeeingWatchedTask(activityToFinish), 30*1000);
				}
			} else {
				controller.notifyUserIsWatchingChanged(false);
			}
		}
	}
	
	/**
	 * Passes a null activity, so the delayed task started from here finishes no activity.
	 */
	public void setAccelerometerListener(ActivityMonitorController.ActivityMonitorListener listener) {
		controller.addAccelerometerListener(listener);
		setWeAreBeingWatched(null, true);
	}
	
	public void removeAccelerometerListener(ActivityMonitorController.ActivityMonitorListener listener) {
		// The un-watch and cache flush run only when the controller reports that the listener was
		// removed.
		if(controller.removeAccelerometerListener(listener)) {
			setWeAreBeingWatched(null, false);
			controller.flushCache(System.currentTimeMillis(), true);
		}

		
	}
	public void setMonitoringEnabled(boolean enabled)
	{
		controller.getDebugOutputHelper().print("StepCountService.setMonitoringEnabled(" + enabled + ")", "1", false);
		if ( enabled ) {
			controller.maybeStartMonitoring();
		}
    	else {
    		controller.stopMonitoring();
    	}
	}

	@Override
	public void onSettingChanged( SettingsHelper settingsHelper, String key, int keyResId ) {  
		// Only the activity-monitor-active key is handled, and the new value is read from
		// settings, not from the key.
		if ( keyResId == R.string.key_activity_monitor_active ) {
			controller.getDebugOutputHelper().print("StepCountService.onSettingChanged(" + key + "," + keyResId + ")", "1", false);
			setMonitoringEnabled( settings.getIsActivityMonitorActive() );
		}
	}
	
	private DebugOutputHelper debugOutputHelper;
    
	private class RemoteStepCountServiceStub extends IStepCountService.Stub implements ActivityMonitorController.ActivityMonitorListener {
		
		/**
		 * Set by addStepCountListener; each call replaces the previous callback.
		 */
		private IStepCountCallback callback;
		
		@Override
		public void addStepCountListener(IStepCountCallback callback)
				throws RemoteException {
			DebugUtils.debugLog("StepService", "setAccelerometerListener");
			this.callback = callback;
			setAccelerometerListener(this);
			// The irregular-step filter stays off while a remote listener is attached and is
			// turned back on when it is removed.
			controller.enableIrregularStepFilter( false );
		}

		@Override
		public void removeStepCountListener(IStepCountCallback callback)
				throws RemoteException {
			DebugUtils.debugLog("StepService", "removeAccelerometerListener");
			// The given callback isn't compared with the stored one; this stub is removed as a
			// listener regardless.
			removeAccelerometerListener(this);
			controller.enableIrregularStepFilter( true );
		}

		@Override
		public void onNewStep(ActivityDay activityDay, int oldStepCount,
				int newStepCount) {
			if(callback != null) {
				try {
					callback.onNewStep(oldStepCount, newStepCount);
				} catch( RemoteException e ) {
					// A failed remote call is logged and swallowed, so it doesn't propagate back
					// into the controller.
					DebugUtils.debugLogException( RemoteStepCountServiceStub.class.getSimpleName(), e );
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's thread once the delay ends: it reports that the user stopped watching,
	 * stops the service and finishes the activity if one was given.
	 */
	private class SetDelayedWeAreBeeingWatchedTask extends TimerTask {
		private Activity activity = null;		
		public SetDelayedWeAreBeeingWatchedTask(Activity activityToFinish) {
			activity = activityToFinish;
		}
		@Override
		public void run() {
			DebugUtils.debugLog("WSL", "SetDelayedWeAreBeeingWatchedTask");
			if(controller != null) {
				controller.notifyUserIsWatchingChanged(false);
			}
			stopSelf();
			if(activity != null) {
				activity.finish();
			}
			debugOutputHelper.print("calling stopSelf", "1", true);
		}
	}
}
