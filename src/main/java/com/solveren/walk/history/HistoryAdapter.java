/*
 * Renders each daily summary as a colored row showing the step count and date, with the record day
 * highlighted, and animates rows between an expanded and a collapsed height when the list is
 * toggled. toggleCollapsed flips the shared isCollapsed flag and opens a short time window ending
 * at animationEnd. Each row drawn through getView before that moment animates from its old state
 * to its new one, and rows drawn later are set straight to the final height and alpha. The record
 * step count is computed once from the list given to the constructor and drives both the text and
 * background colors.
 */
package com.solveren.walk.history;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solveren.walk.R;
import com.lorbebex.activitymonitor.ActivityDaySummary;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<ActivityDaySummary>{

	private static final int MIN_HEIGHT_DP = 8;
	private static final int MAX_HEIGHT_DP = 64;
	private static final int ANIMATION_DURATION = 200;
	private static final int EXPAND_DELAY = 1 * 1000;
	private static final int COLLAPSE_DELAY = 200;
	
	private boolean isCollapsed = false;
	private final SimpleDateFormat dateFormat;
	private final LayoutInflater inflater;
	private int recordSteps;
	private long animationEnd;
	private final int minHeight;
	private final int maxHeight;

	public HistoryAdapter(Context context, List<ActivityDaySummary> objects) {
		super(context, 0, objects);
		
		// Starting the window at the current time makes shouldAnimate false from the outset, so
		// the first draw is static.
		animationEnd = System.currentTimeMillis();
		
		dateFormat = new SimpleDateFormat(context.getString(R.string.day_of_month_format));
		recordSteps = getRecord(objects);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Heights are given in dp and converted to pixels for the current screen; at a density
		// factor of 2, 8dp becomes 16px and 64dp becomes 128px.
		minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_HEIGHT_DP, getContext().getResources().getDisplayMetrics());
		maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_DP, getContext().getResources().getDisplayMetrics());
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only while animating or while the list is expanded; a
		// collapsed list outside the animation window inflates every row anew.
		View item = shouldAnimate() || ! isCollapsed ? convertView : null;
		if (item == null) {
			// Inflating against the parent without attaching gives the row layout params, which
			// the static branch of renderAndAnimate writes the height into.
			item = inflater.inflate(R.layout.history_item, parent, false);
		}
		
		ActivityDaySummary summary = getItem(position);
		renderAndAnimate(item, summary);
		
		return item;
	}
	
	
	private void renderAndAnimate(View item, ActivityDaySummary summary) {
		int steps = summary.getTotalStepCount();
		
		TextView stepsView = (TextView) item.findViewById(R.id.title);
		stepsView.setText(String.format("%,d", steps));
		stepsView.setTextColor(getTextColor(steps));

		String date = dateFormat.format(summary.getDate().getTime());
		if (DateUtils.isToday(summary.getDate().getTimeInMillis()))
			date = getContext().getString(R.string.history_today);
		TextView dateView = (TextView) item.findViewById(R.id.date);
		dateView.setText(date);
		dateView.setTextColor(getTextColor(steps));
		
		item.setBackgroundColor(getBackgroundColor(steps));
		
		if (shouldAnimate()) {
			int fromHeight = minHeight;
			int toHeight = maxHeight;
			float fromAlpha = 0;
			float toAlpha = 1;
			// Collapsing shrinks the row from full to minimum height and fades both texts out,
			// while expanding does the reverse.
			if (isCollapsed) {
				fromHeight = maxHeight;
				toHeight = minHeight;
				fromAlpha = 1;
				toAlpha = 0;
			}
			
			Animation heightAnimation = new HeightAnimation(item, fromHeight, toHeight);
			Animation stepsAlphaAnimation = new AlphaAnimation(stepsView, fromAlpha, toAlpha);
			Animation dateAlphaAnimation = new AlphaAnimation(dateView, fromAlpha, toAlpha);
			// The set shares one interpolator across its children, and the duration set on it
			// applies to all three animations.
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(heightAnimation);
			animationSet.addAnimation(stepsAlphaAnimation);
			animationSet.addAnimation(dateAlphaAnimation);
			animationSet.setDuration(ANIMATION_DURATION);
			item.startAnimation(animationSet);
		} else {
			// Outside the window the final state is applied directly, so collapsed rows get the
			// minimum height with hidden text.
			int alpha = 1;
			int height = maxHeight;
			if (isCollapsed) {
				alpha = 0;
				height = minHeight;
			}
			dateView.setAlpha(alpha);
			stepsView.setAlpha(alpha);
			item.getLayoutParams().height = height;
		}
	}
	
	public void toggleCollapsed() {
		isCollapsed = ! isCollapsed;
		// Items rendered before animationEnd are animated
		int delay = isCollapsed ? COLLAPSE_DELAY : EXPAND_DELAY;
		// Collapsing keeps the window open for 200 ms and expanding for 1000 ms from now, so rows
		// redrawn by notifyDataSetChanged, and rows scrolled in within that time, animate.
		animationEnd = System.currentTimeMillis() + delay;
		notifyDataSetChanged();
	}
	
	public boolean isCollapsed() {
		return isCollapsed;
	}
	
	private boolean shouldAnimate() {
		return System.currentTimeMillis() < animationEnd;
	}
	

	/**
	 * Returns the highest total step count in the list, or 0 when the list is empty.
	 */
	private int getRecord(List<ActivityDaySummary> history) {
		int record = 0;
		for (ActivityDaySummary summary : history) {
			if (summary.getTotalStepCount() > record) record = summary.getTotalStepCount();
		}
		return record;
	}

	private int getTextColor(int steps) {
		return steps == recordSteps ?
				getContext().getResources().getColor(R.color.white) :
				getContext().getResources().getColor(R.color.leather);
	}
	
	private int getBackgroundColor(int steps) {
		// Any day equal to the record, ties included, gets the record color; when the record is 0,
		// a zero-step day lands here and the division below is not reached.
		if (steps == recordSteps) {
			return getContext().getResources().getColor(R.color.purple);
		} else {
			int baseColor = getContext().getResources().getColor(R.color.lawn_green);
			int baseColorRed = Color.red(baseColor);
			int baseColorGreen = Color.green(baseColor);
			int baseColorBlue = Color.blue(baseColor);
			// Other days use the base color with opacity proportional to steps over the record:
			// 500 of 2000 steps gives 0.25 × 255 = 63.75, rounded to 64.
			int alpha = Math.round((float) steps / recordSteps * 255);
			return Color.argb(alpha, baseColorRed, baseColorGreen, baseColorBlue);
		}
	}
	
}
