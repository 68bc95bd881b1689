/*
 * Turns step-count changes into widget updates and builds the widget's remote views. As an
 * activity-monitor listener, each new step sends the day's total to WidgetUpdateService, which in
 * turn calls getRemoteViews. getRemoteViews chooses the home-screen or locked-screen layout, links
 * a tap to the home activity and fills in the step count, plus time and date on the locked screen.
 */
package com.solveren.walk.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.common.android.utils.DebugUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetUpdater implements ActivityMonitorController.ActivityMonitorListener {
	
	private final Context context;

	/**
	 * Hours use 12-hour format with a leading zero, and minutes carry the colon, so 14:05 renders
	 * as "02" and ":05".
	 */
	private final DateFormat timeFormatHours = new SimpleDateFormat("hh");
	private final DateFormat timeFormatMinutes = new SimpleDateFormat(":mm");	
	private final DateFormat dateFormat = new SimpleDateFormat("EE, MMM d");	

	public WidgetUpdater(Context context) {
		this.context = context;
	}

	@Override
	public void onNewStep(ActivityDay day, int steps, int stepCount) {
		// Forwards the running total stepCount, not the steps argument.
		WidgetUpdateService.sendWalkWidgetsUpdateIntents(context, stepCount);
	}

	public RemoteViews getRemoteViews(int step, boolean lockedScreen) {
		Intent newActivityIntent = new Intent(context, HomeActivity.class);
		// Tapping any part of the widget layout opens the home activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newActivityIntent, 0);

		DebugUtils.debugLog("WIDGET", "update");
		int layoutId;
		if (lockedScreen) {
			layoutId = R.layout.widget_locked_screen_layout;
		} else {
			layoutId = R.layout.widget_home_screen_layout;
		}
		
		RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
		view.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
		view.setTextViewText(R.id.widget_steps, String.valueOf(step));
		
		// Time and date are formatted only for the locked-screen layout, because only that layout
		// has views for them.
		if (lockedScreen) {
			Date now = new Date();
			view.setTextViewText(R.id.widget_time_hours, timeFormatHours.format(now));
			view.setTextViewText(R.id.widget_time_minutes, timeFormatMinutes.format(now));
			view.setTextViewText(R.id.widget_date, dateFormat.format(now));
		}
		
		return view;
	}
}
