/*
 * Shows or hides a footer that advertises another app inside the given activity, and records when
 * the user closes or follows it. showOrHidePromo must run first: it finds the promo view that
 * onClick later hides, fills it with one of four messages chosen at random, and wires both buttons
 * to this controller. The footer appears only while SyncUtils.isNoomInstalled returns false and
 * more than six days have passed since the last dismissal, which onClick stores in settings for
 * either button.
 */
package com.solveren.walk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryHelper;
import com.lorbebex.activitymonitor.sync.SyncUtils;

import java.util.Calendar;
import java.util.Random;

public class PromoController implements View.OnClickListener {
	private static final String PROMO_REFERRER = "noom_walk_promo_jan_2014";
	// The minimum amount of days that has to pass till we will show the promo again, if the user has dismissed it
	private static final int MIN_DAYS_BEFORE_SHOWING_AGAIN = 6;
	private static final int[] PROMO_STRING_IDS = new int[] {
        R.string.promo_message_1,
        R.string.promo_message_2,
        R.string.promo_message_3,
        R.string.promo_message_4,
        };
	
	private NoomWalkSettings settings;
	private Activity parentActivity;
	private View promoView;
	
	public PromoController(Activity activityToShowPromoIn) {
		this.parentActivity = activityToShowPromoIn;
		settings = new NoomWalkSettings(activityToShowPromoIn);
	}
	
	
	public void showOrHidePromo() {
		int promoTextId = getPromoText();
		View promoFooter = parentActivity.findViewById(R.id.promo_footer);
		promoView = promoFooter.findViewById(R.id.noom_weight_promo);
		
		// The day test is strictly greater: a dismissal six days ago keeps the footer hidden, and
		// one seven days ago shows it again.
		if(!SyncUtils.isNoomInstalled(parentActivity) && getDaysSinceLastDismissed() > MIN_DAYS_BEFORE_SHOWING_AGAIN) {
			TextView promoText = (TextView)promoView.findViewById(R.id.noom_weight_promo_text);
			promoText.setText(promoTextId);
			promoView.findViewById(R.id.noom_weight_promo_close).setOnClickListener(this);
			promoView.findViewById(R.id.noom_weight_promo_button).setOnClickListener(this);
			promoFooter.setVisibility(View.VISIBLE);
		} else {
			promoFooter.setVisibility(View.GONE);
		}
	}


	/**
	 * Days since the stored dismissal time, or 100 when the stored value is zero or less, which
	 * always clears the six-day threshold.
	 */
	private int getDaysSinceLastDismissed() {
		final int howManyDaysAgoDismissed;
		
		long lastTimeDismissed = settings.getLastTimeNoomPromoDismissed();
		if(lastTimeDismissed > 0) {
			howManyDaysAgoDismissed = TimeUtils.getHowManyDaysAgo(DateUtils.getLocalDateFromTimeInMillis(lastTimeDismissed));
		} else {
			// Has never been dismissed, so set this to 100 days to show the message for sure
			howManyDaysAgoDismissed = 100;
		}
		return howManyDaysAgoDismissed;
	}

	private int getPromoText() {
	    Random rand = new Random();
	    // Index from 0 to 3, so each message has an equal chance on each call.
	    int randomNum = rand.nextInt(PROMO_STRING_IDS.length);
		return PROMO_STRING_IDS[randomNum];
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.noom_weight_promo_close:
        	FlurryHelper.logFlurryEvent(parentActivity, "Dismissed Noom Weight Promo");
            break;
        case R.id.noom_weight_promo_button:
        	FlurryHelper.logFlurryEvent(parentActivity, "Clicked on Noom Weight Promo");
            goToMarket();
            break;
		}
		
		// Runs for both buttons, so following the promo also suppresses it for the same interval
		// as closing it.
		settings.setLastTimeNoomPromoDismissed(Calendar.getInstance().getTimeInMillis());
		// Only the inner promo view is hidden here; the footer keeps the visibility set by
		// showOrHidePromo.
		promoView.setVisibility(View.GONE);
	}
	
    private void goToMarket() {
        final String appPackageName = "com.lorbebex.noom";
        try {
        	// Tries the store app's link scheme first; when no activity can handle it, the same
        	// package and referrer are opened as a web page.
        	parentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName + "&referrer=" + PROMO_REFERRER)));
        } catch (ActivityNotFoundException anfe) {
        	parentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=" + PROMO_REFERRER)));
        }
    }
}
