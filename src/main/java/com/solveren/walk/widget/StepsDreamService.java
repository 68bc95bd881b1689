/*
 * Daydream screen that shows the current step count from the activity monitor, read once each time
 * dreaming starts.
 */
package com.solveren.walk.widget;

import android.service.dreams.DreamService;
import android.widget.TextView;

import com.solveren.walk.R;
import com.lorbebex.activitymonitor.ActivityMonitorController;

public class StepsDreamService extends DreamService {

	private ActivityMonitorController controller;
	private TextView textView;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Non-interactive, so a touch ends the dream rather than reaching the views.
		setInteractive(false);
		
		setContentView(R.layout.widget_day_dream_layout);
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();

		// The view and controller are looked up here, after onAttachedToWindow has set the content
		// view.
		controller = ActivityMonitorController.getInstance(getApplicationContext());
		textView = (TextView) findViewById(R.id.day_dream_steps);

		update();
	}

	private void update() {
		int stepCount = controller.getStepCount();
		textView.setText(String.valueOf(stepCount));
	}

}
