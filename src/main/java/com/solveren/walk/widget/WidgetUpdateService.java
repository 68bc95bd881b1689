/*
 * Runs as a background intent service that redraws every home-screen instance of the step widget.
 * Callers send the step count through sendWalkWidgetsUpdateIntents. Each intent is then handled on
 * the service's worker thread, which builds the views with one WidgetUpdater shared by the whole
 * process.
 */
package com.solveren.walk.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class WidgetUpdateService extends IntentService {

	public static final String INTENT_EXTRA_WIDGET_STEP_COUNT = "INTENT_EXTRA_WIDGET_STEP_COUNT";
	/**
	 * Created lazily by getWidgetUpdater and kept for the process lifetime, holding the first
	 * context passed in.
	 */
	private static WidgetUpdater widgetUpdater;

	public WidgetUpdateService() {
		super(WidgetUpdateService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			WidgetUpdater widgetUpdater = getWidgetUpdater(this);
			// A missing extra yields 0, so the widget then shows zero steps.
			int step = intent.getIntExtra(INTENT_EXTRA_WIDGET_STEP_COUNT, 0);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			// Passing false always selects the home-screen layout; the update applies to all
			// widgets of WidgetProvider at once.
			widgetManager.updateAppWidget(new ComponentName(getApplicationContext(), WidgetProvider.class), widgetUpdater.getRemoteViews(step, false));
		}
	}
	
	public static void sendWalkWidgetsUpdateIntents(Context context, int step) {

		Intent updateIntent = new Intent(context, WidgetUpdateService.class);
		updateIntent.putExtra(INTENT_EXTRA_WIDGET_STEP_COUNT, step);
		
		context.startService(updateIntent);

	}

	public static WidgetUpdater getWidgetUpdater(Context context) {
		if (widgetUpdater == null) {
			widgetUpdater = new WidgetUpdater(context);
		}

		return widgetUpdater;

	}

}
