/*
 * Drives the invite screen's headline area: every onResume starts a RequestStepsInspiredTask with
 * this fragment as listener, and onStop cancels it. When a count arrives, onStepsInspiredUpdated
 * asks the hosting InviteActivity whether any service is authorised and picks one of three
 * headline states. setUpUi writes that state into views found through the activity. It also
 * attaches the click listeners, so the headline dialog and the email button react only after the
 * first count has been handled.
 */
package com.solveren.walk.invitations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.R;
import com.solveren.walk.serverconnection.RequestStepsInspiredTask;
import com.solveren.walk.utils.EmailUtils;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.utils.ui.ImageUtils;
import com.solveren.walk.utils.ui.NoomWalkDialog;

/**
 * This fragment shows the invite headlines, the inspired steps and the email invite button.
 */
public class InviteFragment extends Fragment implements
        View.OnClickListener,
        RequestStepsInspiredTask.StepsInspiredRequestListener
{

    private RequestStepsInspiredTask stepsInspiredTask;

    /**
     * Text for the dialog opened by tapping the first headline; it changes to the steps text the
     * first time a positive count arrives and is never set back.
     */
    private int dialogTextResId = R.string.invites_dialog_no_steps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invites_headline_1: {
                NoomWalkDialog.getDialog(getActivity(), dialogTextResId).show();
            } break;
            case R.id.invite_email_button: {
                // Flurry
                FlurryHelper.logFlurryEvent(getActivity(), "Invite Email");
                // Intent
                Intent intent = EmailUtils.createInvitationEmailIntent(getActivity(), null);
                startActivity(intent);
            } break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is started on every resume; the field holds only the latest, which onStop
        // cancels with interruption allowed.
        stepsInspiredTask = new RequestStepsInspiredTask(getActivity(), this);
        stepsInspiredTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (stepsInspiredTask != null) {
            stepsInspiredTask.cancel(true);
        }
    }

    @Override
    public void onStepsInspiredUpdated(int stepsInspired) {
        Activity activity = getActivity();
        // The result can arrive after the fragment has left its activity, in which case nothing is
        // updated.
        if (activity != null) {
            // Stays false when the host is not an InviteActivity, which leads to the not-connected
            // headline.
            boolean isAnyServiceAuthorised = false;
            // Update buttons text
            if (activity instanceof InviteActivity) {
                InviteActivity inviteActivity = (InviteActivity)activity;
                isAnyServiceAuthorised = inviteActivity.updateUi();
            }

            // Update hints
            if (!isAnyServiceAuthorised) {
                setUpUi(activity.getString(R.string.invites_headline_not_connected), 0, false);
            } else if (stepsInspired <= 0) {
                setUpUi(activity.getString(R.string.invites_headline_no_friends_1), R.string.invites_no_inspired_steps, true);
            } else {
                dialogTextResId = R.string.invites_dialog_steps;
                // The count is formatted into the headline, so 1200 fills the string's placeholder
                // with 1200; the flipper stays hidden in this state.
                String headline = activity.getString(R.string.invites_headline_friends, stepsInspired);
                setUpUi(headline, R.string.invites_inspired_steps, false);
            }
        }
    }

    private void setUpUi(String headLineText, int inspireTextResId, boolean showInviteTextFlipper) {
        TextView headLine1View = (TextView) getActivity().findViewById(R.id.invites_headline_1);
        headLine1View.setOnClickListener(this);
        // Html.fromHtml with the image getter lets the headline strings carry markup and inline
        // images.
        headLine1View.setText(Html.fromHtml(headLineText, ImageUtils.getImageGetter(getActivity()), null));

        // A resource id of 0 leaves the inspire text as it was, as in the not-connected state.
        if (inspireTextResId != 0) {
            ((TextView) getActivity().findViewById(R.id.invites_inspire_text)).setText(inspireTextResId);
        }

        ViewFlipper flipper = (ViewFlipper) getActivity().findViewById(R.id.invites_view_flipper);
        TextView headLine2View = (TextView) getActivity().findViewById(R.id.invites_headline_2);

        if (showInviteTextFlipper) {
            flipper.startFlipping();
            flipper.setVisibility(View.VISIBLE);

            String headLineText2 = getActivity().getString(R.string.invites_headline_no_friends_2);

            // An empty second no-friends string hides its view rather than showing a blank line.
            if (StringUtils.isEmpty(headLineText2)) {
                headLine2View.setVisibility(View.GONE);
            } else {
                headLine2View.setText(headLineText2);
                headLine2View.setVisibility(View.VISIBLE);
            }
        } else {
            flipper.setVisibility(View.GONE);
            headLine2View.setVisibility(View.GONE);
        }

        getActivity().findViewById(R.id.invite_email_button).setOnClickListener(this);

        View contentView = getView();
        if (contentView != null) {
            // The content view is made visible only once a headline state has been applied.
            getView().setVisibility(View.VISIBLE);
        }

    }
}
