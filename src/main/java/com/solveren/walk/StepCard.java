/*
 * Renders one step total as a card and animates it through repeated calls to update, which compare
 * the filter's mode and the shown count with the values saved on the previous call. A switch into
 * counting starts the walking figure, a switch out of counting stops it, and each rise in the
 * count while detecting makes the figure jump. The level drawable shows unconfirmed steps. When
 * those steps are dropped or counting ends, a worker thread steps the level down and posts each
 * new level to a handler. Cards whose data is not live hide the animation, and a live record card
 * counts as live only when the record is from today.
 */
package com.solveren.walk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.activitymonitor.IrregularStepFilter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class StepCard extends FrameLayout implements View.OnClickListener {

	/**
	 * Milliseconds between drain steps; dropping from level 4 to 0 posts four updates over about
	 * 800 ms.
	 */
	private static final int DRAIN_RATE = 200;

	private StepCountType type;
	private StepStatistics statistics;
	private IrregularStepFilter stepFilter;

	private View stepAnimationWrapper;
	private View stepLevelView;
	private LevelListDrawable stepLevelDrawable;
	private TextView stepCountView;
	private ImageView jumpingView;
	private AnimationDrawable jumpingMan;
	private ImageView walkingView;
	private AnimationDrawable walkingMan;
	/**
	 * Mode seen by the previous update call; it starts null, so the first update never drains but
	 * can start walking.
	 */
	private IrregularStepFilter.Mode lastMode;
	private int lastStepCount;
	private OnClickListener highFiveListener;
	private OnClickListener shareStepsListener;

	public StepCard(Context context, StepCountType type,
			StepStatistics statistics, IrregularStepFilter stepFilter) {
		super(context);
		this.type = type;
		this.statistics = statistics;
		this.stepFilter = stepFilter;

		inflate(context, R.layout.step_card, this);

		this.setBackgroundResource(R.drawable.card);

		stepAnimationWrapper = findViewById(R.id.step_card_animation_wrapper);
		stepLevelView = findViewById(R.id.step_card_level);
		stepLevelDrawable = (LevelListDrawable) ((ImageView) stepLevelView).getDrawable();
		stepCountView = (TextView) findViewById(R.id.step_card_count);

		jumpingView = (ImageView) findViewById(R.id.step_card_jumping_man_overlay);
		jumpingMan = (AnimationDrawable) jumpingView.getDrawable();

		walkingView = (ImageView) findViewById(R.id.step_card_walking_man);
		walkingMan = (AnimationDrawable) walkingView.getDrawable();

		TextView label = (TextView) findViewById(R.id.step_card_label);
		label.setText(getLabel());

		// Both listeners are still null here, so both buttons start hidden until their setters
		// run.
		updateHighFiveButton();
		updateShareStepsButton();

		// Hides the animation for snapshot data and for a record set on an earlier day.
		if (!isLive()) {
			stepAnimationWrapper.setVisibility(View.GONE);
		}
		if (!statistics.isLive()) {
			findViewById(R.id.step_card_history_icon).setVisibility(View.GONE);
		}
	}

	public StepStatistics getStatistics() {
		return statistics;
	}

	public void setHighFiveListener(OnClickListener listener) {
		highFiveListener = listener;
		updateHighFiveButton();
	}

	public void setShareStepsListener(OnClickListener shareStepsListener) {
		this.shareStepsListener = shareStepsListener;
		updateShareStepsButton();
	}

	private void updateHighFiveButton() {
		View button = findViewById(R.id.step_card_high_five_icon);
		if (allowHighFives()) {
			button.setOnClickListener(this);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	private void updateShareStepsButton() {
		View button = findViewById(R.id.step_card_share_steps_icon);
		if (allowShareSteps()) {
			// The card's type is stored in the button's tag, so one listener shared by several
			// cards can tell which total to share.
			button.setTag(type);
			button.setOnClickListener(shareStepsListener);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	private String getLabel() {
		switch (type) {
		case TODAY:
			return getContext().getString(R.string.today);
		case WEEK:
			return getContext().getString(R.string.week);
		case ALL_TIME:
			return getContext().getString(R.string.all_time);
		case RECORD:
			return getRecordLabel();
		}
		return "";
	}

	private String getRecordLabel() {
		SimpleDateFormat format = new SimpleDateFormat(
				getContext().getString(R.string.day_date_format));

		List<ActivityDaySummary> days = statistics.getRecordDays();
		// Requires at least one record day; the first one is treated as the record.
		ActivityDaySummary day = days.get(0);
		return getContext().getString(R.string.record,
				format.format(day.getDate().getTime()));
	}

	private int getStepCount() {
		switch (type) {
		case TODAY:
			// Live totals add steps the filter has not yet confirmed; the record value does not.
			return statistics.getStepsToday() + stepFilter.getUnconfirmedSteps();
		case WEEK:
			return statistics.getStepsLastWeek() + stepFilter.getUnconfirmedSteps();
		case ALL_TIME:
			return statistics.getStepsAllTime() + stepFilter.getUnconfirmedSteps();
		case RECORD:
			ActivityDaySummary day = statistics.getRecordDays().get(0);
			return day.getTotalStepCount();
		}
		return -1;
	}

	private int getLevelForMode(IrregularStepFilter.Mode mode) {
		switch (mode) {
		case DETECTING:
			// While detecting, the level equals the pending step count; counting shows level 4,
			// and any other mode empties it.
			return stepFilter.getUnconfirmedSteps();
		case COUNTING:
			return 4;
		default:
			return 0;
		}
	}

	private boolean isLive() {
		if (statistics == null) {
			return false;
		}
		// A live record card counts as live only when the record day falls on today in the
		// device's default calendar.
		if (statistics.isLive() && type == StepCountType.RECORD) {
			ActivityDaySummary recordDay = statistics.getRecordDays().get(0);
			return SqlDateUtils.timestampsAreOnTheSameDay(recordDay.getDate(),
					Calendar.getInstance());
		} else {
			return statistics.isLive();
		}
	}
	
	private boolean allowHighFives() {
		return highFiveListener != null;
	}

	private boolean allowShareSteps() {
		return shareStepsListener != null;
	}

	public void onClick(View view) {
		// The tapped view is unhooked and disabled before the listener runs, so repeated taps on
		// the same button deliver one high five.
		view.setOnClickListener(null);
		view.setEnabled(false);

		if (highFiveListener != null)
			highFiveListener.onClick(view);
	}

	public void update() {
		if (statistics != null) {
			updateTextColor();

			IrregularStepFilter.Mode mode = stepFilter.getMode();

			// At most one of these three animations starts per call; a jump needs DETECTING now,
			// no walk to stop, and a count above the last one.
			if (mode == IrregularStepFilter.Mode.COUNTING &&
					lastMode != IrregularStepFilter.Mode.COUNTING) {
				startWalking();
			} else if (mode != IrregularStepFilter.Mode.COUNTING &&
					lastMode == IrregularStepFilter.Mode.COUNTING) {
				stopWalking();
			} else if (mode == IrregularStepFilter.Mode.DETECTING &&
					getStepCount() > lastStepCount) {
				jump();
			}

			// A falling count while detecting means pending steps were discarded, so the level
			// drains to the remaining pending count while the number steps down. Leaving COUNTING
			// for WAITING drains the level to zero while the number shows the current total. In
			// both cases the handler, not this method, updates lastStepCount.
			if (lastMode == IrregularStepFilter.Mode.DETECTING &&
					getStepCount() < lastStepCount) {
				drain(stepFilter.getUnconfirmedSteps(), true);
			} else if (lastMode == IrregularStepFilter.Mode.COUNTING &&
					mode == IrregularStepFilter.Mode.WAITING) {
				drain(0, false);
			} else {
				// Otherwise the level and number are set at once, and the count is saved for the
				// next comparison.
				stepLevelDrawable.setLevel(getLevelForMode(mode));
				setStepCount(getStepCount());
				lastStepCount = getStepCount();
			}

			lastMode = mode;
		}
	}

	private void jump() {
		jumpingMan.stop();
		jumpingMan.start();
	}

	private void startWalking() {
		stepLevelView.setVisibility(View.GONE);
		jumpingView.setVisibility(View.GONE);
		walkingView.setVisibility(View.VISIBLE);
		walkingMan.start();
	}

	private void stopWalking() {
		jumpingView.setVisibility(View.VISIBLE);
		stepLevelView.setVisibility(View.VISIBLE);
		jumpingMan.stop();
		walkingView.setVisibility(View.GONE);
		walkingMan.stop();
	}

	private void updateTextColor() {
		int colorId = R.color.suede;
		if (stepFilter.getMode() == IrregularStepFilter.Mode.COUNTING) {
			colorId = R.color.lawn_green;
		}
		stepCountView.setTextColor(getResources().getColor(colorId));
	}

	private void drain(final int endLevel, final boolean changeSteps) {
		Thread thread = new Thread(new Runnable() {
			// Created while the Runnable is built, on the thread calling drain, so handleMessage
			// updates the views on that thread rather than on the worker.
			private final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					Bundle data = message.getData();

					int level = data.getInt("level");

					stepLevelDrawable.setLevel(level);

					// Without a steps entry, as when only the level drains, the card shows the
					// current total.
					int steps = data.getInt("steps", getStepCount());

					setStepCount(steps);

					lastStepCount = steps;
				}
			};

			public void run() {
				// Each pass lowers the level by one from the level the handler last applied, until
				// it is at or below endLevel; an interrupt ends the loop early.
				while (stepLevelDrawable.getLevel() > endLevel) {
					Message message = handler.obtainMessage();
					Bundle data = new Bundle();

					int currentLevel = stepLevelDrawable.getLevel();
					data.putInt("level", currentLevel - 1);
					if (changeSteps) {
						// The count steps down with the level to the total, which already holds
						// the endLevel steps left. At total 1,000, level 3 and endLevel 0, the
						// posted counts are 1,002, then 1,001, then 1,000.
						data.putInt("steps", getStepCount() + currentLevel - 1 - endLevel);
					}

					message.setData(data);
					handler.sendMessage(message);

					try {
						Thread.sleep(DRAIN_RATE);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});
		thread.start();
	}

	private void setStepCount(int stepCount) {
		// Formats with the default locale's grouping, for example 12345 as 12,345 in an English
		// locale.
		String stepCountString = NumberFormat.getInstance().format(stepCount);
		stepCountView.setText(stepCountString);
	}

}
