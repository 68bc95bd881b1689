package com.lorbebex.CardioTrainer.sensors;

/**
 * A source of accelerometer readings, delivered to one listener between start and stop.
 */
public interface Accelerometer {

	public interface OnChangedListener {
		/**
		 * @param timeStamp wall-clock time of the reading in ms
		 */
		public void onAccelerometerChanged(long timeStamp, float x, float y, float z);
	}

	public void setOnChangedListener(OnChangedListener listener);

	public void start();

	public void stop();
}
