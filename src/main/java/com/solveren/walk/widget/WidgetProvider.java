/*
 * On each update broadcast, fills the widget instances with the current step count from
 * ActivityMonitorController, drawn by WidgetUpdateService's updater.
 */
package com.solveren.walk.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.lorbebex.activitymonitor.ActivityMonitorController;

/**
 * The home-screen widget showing today's steps. Later counts come from WidgetUpdater.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int steps = ActivityMonitorController.getInstance(context.getApplicationContext()).getStepCount();
		// One call gives the same views to every widget id in the broadcast.
		appWidgetManager.updateAppWidget(appWidgetIds,
				WidgetUpdateService.getWidgetUpdater(context.getApplicationContext()).getRemoteViews(steps, false));
	}
}
