package com.lorbebex.CardioTrainer.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells one listener each time the screen turns off, between start and stop. The screen-off
 * broadcast is only delivered to receivers registered at run time.
 */
public class ScreenOffNotifier extends BroadcastReceiver {

	public interface ScreenOffListener {
		public void onScreenOff();
	}

	private final Context context;
	private ScreenOffListener listener;

	public ScreenOffNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	public void start(ScreenOffListener listener) {
		stop();
		this.listener = listener;
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	public void stop() {
		if (listener != null) {
			context.unregisterReceiver(this);
			listener = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			listener.onScreenOff();
		}
	}
}
