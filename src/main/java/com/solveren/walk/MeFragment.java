/*
 * Shows the current user's own step statistics and comments. Stats refresh whenever the activity
 * monitor reports a new step, a detection-mode switch or a change in unconfirmed steps. Listeners
 * and the step-count service connection are attached in onResume and released in onPause, where
 * the activity cache is also flushed, so updates arrive only while the fragment is resumed.
 * Settings and history open from the name, the settings icon and the stats cards. A footer either
 * points new signed-in users to the everyone tab or gives way to a promo.
 */
package com.solveren.walk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solveren.walk.comments.Comment;
import com.solveren.walk.history.HistoryActivity;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.settings.SettingsActivity;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.IrregularStepFilter;
import com.lorbebex.activitymonitor.StepCountServiceConnector;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

import java.util.List;

public class MeFragment
    extends UserFragment
    implements ActivityMonitorController.ActivityMonitorListener,
        IrregularStepFilter.OnDetectionModeSwitchedListener,
        IrregularStepFilter.OnUnconfirmedStepsChangedListener {

    /**
     * Shared activity cache, flushed in onPause.
     */
    private ActivityCache activityCache;
    private StepCountServiceConnector stepCountServiceConnector;
    private PromoController promoController;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the current user before the stats adapter and comments rely on it.
        setUser(PeopleManager.getCurrentUser(getActivity()));

        activityCache = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(getActivity()));
        stepCountServiceConnector = new StepCountServiceConnector(getActivity(), this);

        setHasOptionsMenu(true);

        View.OnClickListener settingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
            }
        };

        view.findViewById(R.id.statistics_user_name).setOnClickListener(settingsClickListener);

        View settingsIcon = view.findViewById(R.id.statistics_settings_icon);
        settingsIcon.setOnClickListener(settingsClickListener);
        settingsIcon.setVisibility(View.VISIBLE);
        settingsIcon.setFocusableInTouchMode(true);

        // On one's own stats, high-fives are off and step sharing is on; the list then redraws
        // with those settings.
        this.getStatsAdapter().setAllowHighFives(false);
        this.getStatsAdapter().setAllowShareSteps(true);
        this.getStatsAdapter().notifyDataSetChanged();

        this.getStatsAdapter().setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(MeFragment.this.getActivity(), HistoryActivity.class);
                startActivity(historyIntent);
            }
        });

        promoController = new PromoController(getActivity());

        showOrHidePromoOrFirstTimeFooter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // shouldReload is a stored one-shot flag: when set, the user and comments are reloaded and
        // the flag cleared, so later resumes skip the reload.
        if (new NoomWalkSettings(getActivity()).shouldReload()) {
            setUser(PeopleManager.getCurrentUser(getActivity()));
            loadComments(user.getUserId(), true);
            new NoomWalkSettings(getActivity()).setShouldReload(false);
        }

        // Paired with disconnect in onPause, so the connection exists only while the fragment is
        // resumed.
        stepCountServiceConnector.connect();

        setDetectionModeListener(this);
        updateStats();
    }

    @Override
    public void onPause() {
        super.onPause();

        stepCountServiceConnector.disconnect();
        // Detaches this fragment from the shared filter, which would otherwise keep calling back
        // into it while paused.
        setDetectionModeListener(null);
        activityCache.flush();
    }

    /**
     * Registers the same object as both detection-mode and unconfirmed-step listener on the
     * monitor's irregular step filter; null removes both.
     */
    private void setDetectionModeListener(MeFragment listener) {
        ActivityMonitorController.getInstance(getActivity()).getIrregularStepFilter().setDetectionModeListener(listener);
        ActivityMonitorController.getInstance(getActivity()).getIrregularStepFilter().setUnconfirmedStepListener(listener);
    }

    @Override
    public void onDetectionModeSwitched(IrregularStepFilter.Mode newMode) {
        updateStats();
    }

    @Override
    public void onNewStep(ActivityDay activityDay, int numStepsRecordedBeforeThisOne, int numStepsRecordedIncludingThisOne) {
        updateStats();
    }

    @Override
    public void onUnconfirmedStepsChanged(int totalUnconfirmedSteps) {
        updateStats();
    }

    @Override
    public void setMenuVisibility(boolean isVisible) {
        super.setMenuVisibility(isVisible);
        if (isVisible) {
            showOrHidePromoOrFirstTimeFooter();
        }
    }

    @Override
    protected void initializeMessageInput() {
        TextView messageBox = (TextView) getActivity().findViewById(R.id.message_input);
        messageBox.setText(R.string.comment_add_note_self);
        messageBox.setOnClickListener(this);
    }

    @Override
    public void onCommentsLoaded(List<Comment> comments) {
        if (getActivity() == null) {
            // The fragment is no longer attached to an activity.
            return;
        }

        super.onCommentsLoaded(comments);

        // With no comments, null or empty alike, the input box shows an example note instead of
        // the prompt set in initializeMessageInput.
        if (comments == null || comments.size() == 0) {
            TextView messageBox = (TextView) getActivity().findViewById(R.id.message_input);
            messageBox.setText(Html.fromHtml(getString(R.string.comment_add_note_self_example)));
        }
    }

    @Override
    protected boolean allowDeletingComments() {
        return true;
    }

    private void showOrHidePromoOrFirstTimeFooter() {
        // setMenuVisibility can call this while the fragment has no activity, and then there are
        // no views to find.
        if (getActivity() == null) {
            return;
        }
        NoomWalkSettings settings = new NoomWalkSettings(getActivity());

        View firstTimeFooter = getActivity().findViewById(R.id.first_time_footer);
        // The footer is for signed-in users who have not yet seen the everyone tab. Anonymous
        // users and those who have seen it get the promo check instead.
        if (settings.isSignedIn() && !settings.hasSeenEveryoneTab()) {
            firstTimeFooter.setVisibility(View.VISIBLE);
            // Tapping the footer switches the host to tab 1, the everyone tab; the cast requires
            // the host to be HomeActivity.
            firstTimeFooter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).goToTab(1);
                }
            });
        } else {
            firstTimeFooter.setVisibility(View.GONE);
            promoController.showOrHidePromo();
        }
    }

}
