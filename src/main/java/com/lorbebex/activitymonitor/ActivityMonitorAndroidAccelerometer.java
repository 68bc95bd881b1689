/*
 * Wraps the platform sensor manager's accelerometer feed behind the Accelerometer interface,
 * passing each reading with a wall-clock timestamp to a single listener. create builds an instance
 * and runs init, which gets the sensor and power services and prepares a partial wake lock and a
 * ScreenOffNotifier. start registers the sensor listener at the fastest rate, acquires the wake
 * lock so the CPU keeps running with the screen off, and starts screen-off notifications. stop
 * reverses this, and the wake-lock assertions expect start and stop to alternate.
 */
package com.lorbebex.activitymonitor;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.lorbebex.CardioTrainer.pedometer.ScreenOffNotifier;
import com.lorbebex.CardioTrainer.sensors.Accelerometer;
import com.lorbebex.common.android.utils.DebugUtils;

public class ActivityMonitorAndroidAccelerometer implements Accelerometer, ScreenOffNotifier.ScreenOffListener
{
    /**
     * Adapts the older SensorListener callback to Accelerometer.OnChangedListener; it holds at
     * most one listener, and each set replaces the previous one.
     */
    private static class AccelerationListener implements SensorListener {
        private Accelerometer.OnChangedListener listener = null;

        public void setOnChangedListener( OnChangedListener listener ) {
            this.listener = listener;
        }

        public void onSensorChanged(int sensor, float[] values) {
            // Readings arrive before any listener is set or for other sensor ids are dropped
            // silently.
            if ((listener != null) && (sensor == SensorManager.SENSOR_ACCELEROMETER)) {
                // The timestamp is taken when the callback runs, not from the sensor; values 0, 1
                // and 2 are the three axes.
                listener.onAccelerometerChanged( System.currentTimeMillis(), values[0], values[1], values[2] );
            }
        }

        public void onAccuracyChanged(int sensor, int accuracy) {
        }

    };

    private SensorManager sensorManager;
    private PowerManager.WakeLock accelerometerWakeLock = null;
    private AccelerationListener accelerationListener;

    private ScreenOffNotifier screenOffNotifier;

    /**
     * Instances are meant to come from create, which runs init; a subclass constructed directly
     * must call init before any other method.
     */
    protected ActivityMonitorAndroidAccelerometer() {
    }

    public static ActivityMonitorAndroidAccelerometer create(Context context) {
        ActivityMonitorAndroidAccelerometer accelerometer = new ActivityMonitorAndroidAccelerometer();
        accelerometer.init( context );
        return accelerometer;
    }

    protected void init(Context context)
    {
        // The sensor manager can be null, which is why register and unregister check it before
        // use.
        sensorManager = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
        accelerationListener = new AccelerationListener();
        PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
        // A partial wake lock keeps only the CPU awake, so sensor callbacks can keep arriving
        // after the screen turns off.
        accelerometerWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "WSL AndroidAccelerometer" );
        screenOffNotifier = new ScreenOffNotifier( context );
    }

    /**
     * Safe to call before or after start: the registered inner listener reads its field on every
     * event.
     */
    public void setOnChangedListener( OnChangedListener listener ) {
        accelerationListener.setOnChangedListener( listener );
    }

    public void start() {
        // Asserts the wake lock isn't already held, so a second start without a stop trips the
        // check.
        DebugUtils.assertTrue( !accelerometerWakeLock.isHeld() );
        register();
        DebugUtils.debugLog( "WSL Accelerometer", "accelerometerWakeLock.acquiring..." );
        accelerometerWakeLock.acquire();
        DebugUtils.debugLog( "WSL Accelerometer", "accelerometerWakeLock.acquired!" );

        // Passing this makes onScreenOff below the callback for screen-off events.
        screenOffNotifier.start(this);

    }

    private void register()
    {
        if ( sensorManager != null ) {
            DebugUtils.debugLog( "Accelerometer", "register" );
            sensorManager.registerListener( accelerationListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_FASTEST );
        }
    }

    public void stop() {
        // The notifier is stopped first so no later screen-off callback re-registers the sensor
        // listener after it is removed below.
        screenOffNotifier.stop();

        DebugUtils.assertTrue( accelerometerWakeLock.isHeld() );

        unregister();

        DebugUtils.debugLog( "WSL Accelerometer", "accelerometerWakeLock.releasing..." );
        accelerometerWakeLock.release();
        DebugUtils.debugLog( "WSL Accelerometer", "accelerometerWakeLock.released" );
    }

    private void unregister()
    {
        if ( sensorManager != null ) {
            DebugUtils.debugLog( "Accelerometer", "unregister" );

            sensorManager.unregisterListener( accelerationListener );
        }
    }

    /**
     * Only the sensor registration is cycled here; the wake lock stays held until stop.
     */
    public void onScreenOff()
    {
        DebugUtils.debugLog( "Accelerometer", "onScreenOff" );

        // re-register the sensor listener once the screen goes off
        unregister();
        register();
    }
}
