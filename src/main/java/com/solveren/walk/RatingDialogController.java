/*
 * Decides when to ask the user to rate the app and handles the answer. The first call with no
 * stored show date only schedules one five days ahead. Later calls show a three-button dialog once
 * that date has passed, provided rating is still allowed and the previous five days averaged at
 * least 5,000 steps. Declining or rating turns the dialog off for good, while the neutral button
 * pushes the date five more days out. Each answer is logged to Flurry under the key Clicked.
 */
package com.solveren.walk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import java.util.Calendar;
import java.util.HashMap;

/**
 * When {@link #maybeShowRatingDialog()} is called, show rating dialog if the scheduled show date has passed
 * and the daily average step count is at least {@link #MINIMUM_DAILY_AVERAGE_STEP_COUNT}.
 */
public class RatingDialogController implements DialogInterface.OnClickListener {
    private static final String NOOM_WALK_LINK_IN_MARKET = "market://details?id=com.solveren.walk";
	private static final int SHOW_RATING_DIALOG_INTERVAL_DAYS = 5;
	private static final int MINIMUM_DAILY_AVERAGE_STEP_COUNT = 5000;
    private Context context;
    private NoomWalkSettings settings;

    public RatingDialogController(Context context) {
        this.context = context;
        settings = new NoomWalkSettings(context);
    }

    /**
     * Does a couple of tests and shows rating dialog if needed.
     * If no show date is stored yet, only schedules it.
     */
    public void maybeShowRatingDialog() {
        // Haven't set "never show again" in settings
        if (settings.displayingRateDialogAllowed()) {
            Calendar currentTime = Calendar.getInstance();
            long ratingDialogShowDate = settings.getRatingDialogShowDate();
            // A value of zero or less means no date has been stored yet.
            if(ratingDialogShowDate <= 0){
            	// Start the interval now
            	currentTime = addIntervalDays(currentTime);
            	settings.setRatingDialogShowDate(currentTime.getTimeInMillis());
            } else {
            	// The average is computed before the date check, so each call after scheduling
            	// reads five days of totals from the activity cache even while the date is still
            	// ahead.
            	if(getAverageStepsInLastXDays(SHOW_RATING_DIALOG_INTERVAL_DAYS) >= MINIMUM_DAILY_AVERAGE_STEP_COUNT) { 
            		currentTime.setTimeInMillis(ratingDialogShowDate);
            		// The test is strictly before now. Once the date passes, every qualifying call
            		// shows the dialog again until a button stores a new state.
            		if(currentTime.before(Calendar.getInstance())) {
            			//The show date has passed. Show the rating dialog!
            			NoomWalkDialog rateDialog = NoomWalkDialog.getDialogWithTwoButtons(context, R.string.home_rate_dialog_text,
            					R.string.home_rate_dialog_yes, R.string.home_rate_dialog_no, this);
            			rateDialog.addNeutralButton(R.string.home_rate_dialog_maybe);
            			rateDialog.show();
            			FlurryHelper.logFlurryEvent(context, "Rating dialog shown");
            		}
            	}
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> flurryEventMap = new HashMap<String, String>();
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: //No
                settings.setDisplayingRateDialogAllowed(false);
                flurryEventMap.put("Clicked", "No");
                break;
            case DialogInterface.BUTTON_POSITIVE: //Rate!
                Uri uri = Uri.parse(NOOM_WALK_LINK_IN_MARKET);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                context.startActivity(goToMarket);
                settings.setDisplayingRateDialogAllowed(false);
                flurryEventMap.put("Clicked", "Rate");
                break;
            case DialogInterface.BUTTON_NEUTRAL:
            	// Reschedules from now rather than from the old date, so pressing Later a week
            	// late still waits five full days.
            	Calendar currentTime = Calendar.getInstance();
            	currentTime = addIntervalDays(currentTime);
            	settings.setRatingDialogShowDate(currentTime.getTimeInMillis());
            	flurryEventMap.put("Clicked", "Later");
        }
        // A button outside these cases leaves the map empty; the event is still logged before the
        // dialog is dismissed.
        FlurryAgent.logEvent("Rating dialog", flurryEventMap, false);
        dialog.dismiss();
    }


	/**
	 * Sums the daysInterval days before today, stepping back from yesterday, and divides with
	 * integer division, so today's partial count never lowers the result. Five days totalling
	 * 26,004 steps give 5,200, which passes.
	 */
	private int getAverageStepsInLastXDays(int daysInterval) {
		ActivityMonitorDatabase db = ActivityMonitorDatabase.getInstance(context);
		ActivityCache cache = ActivityCache.getInstance(db);
		int totalSteps = 0;
		Calendar currentDate = Calendar.getInstance();
		for (int i = 0; i < daysInterval; i++) {
			currentDate.add(Calendar.DAY_OF_MONTH, -1);
			totalSteps += cache.getTotalStepsOnDay(currentDate);
		}
		return totalSteps / daysInterval;
	}
	
	/**
	 * Moves the given Calendar forward in place and returns that same object.
	 */
	private Calendar addIntervalDays(Calendar currentTime) {
		currentTime.add(Calendar.DAY_OF_MONTH, SHOW_RATING_DIALOG_INTERVAL_DAYS);
		return currentTime;
	}
}
