/*
 * Builds the invite screen and routes its events. onCreate sets up the up button and the click
 * listeners. A Google+ sign-in passes the client to GooglePlusInviteButtonController and then
 * refreshes the buttons through updateUi. Clicks open FriendsListActivity or the add-by-email
 * dialog. updateUi reads the Facebook session and asks the Google+ controller each time it runs;
 * it keeps no connection state of its own.
 */
package com.solveren.walk.invitations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.walk.R;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

/**
 * The invitations screen: hosts InviteFragment (inspired steps, e-mail invite), the Google+ invite,
 * the Facebook friends to invite and the search for a friend by e-mail.
 */
public class InviteActivity extends BaseFragmentActivity implements View.OnClickListener, PlusClientFragment.OnSignedInListener {

    private GooglePlusInviteButtonController googlePlusInviteButtonController;
    private AddFriendByEmailDialogHelper addFriendByEmailDialogHelper;
    private View facebookInviteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_screen);

        ActionBar ab = getSupportActionBar();
        // BaseFragmentActivity handles the home item by finishing this activity, so up returns to
        // the previous screen.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(TextUtils.getTitle(this, R.string.invites_friends_title));

        googlePlusInviteButtonController = new GooglePlusInviteButtonController(this);
        addFriendByEmailDialogHelper = new AddFriendByEmailDialogHelper(this);
        // The Facebook button is kept in a field because updateUi changes its visibility. The
        // e-mail button only needs a listener.
        facebookInviteButton = findViewById(R.id.invite_facebook_button);
        facebookInviteButton.setOnClickListener(this);
        findViewById(R.id.invite_find_friend_by_email_button).setOnClickListener(this);
    }

    /**
     * Shows the invite buttons of the connected services.
     *
     * @return whether Facebook or Google+ is connected
     */
    public boolean updateUi() {
        Session session = Session.getActiveSession();
        // A missing session and a session that is not open both count as not connected, which
        // hides the Facebook button.
        boolean isFacebookConnected = session != null && session.isOpened();
        facebookInviteButton.setVisibility(isFacebookConnected ? View.VISIBLE : View.GONE);
        boolean isGooglePlusConnected = googlePlusInviteButtonController.isUserConnectedToGooglePlus();
        // The Google+ button's text follows the same connection check that feeds the return value.
        googlePlusInviteButtonController.updateButtonText(isGooglePlusConnected);
        return isFacebookConnected || isGooglePlusConnected;
    }

    @Override
    public void onSignedInGooglePlus(GoogleApiClient plusClient) {
        googlePlusInviteButtonController.onSignedIn(plusClient);
        // Runs after onSignedIn so that updateUi checks Google+ with the new client in place.
        updateUi();
    }

    @Override
    public void onClick(View v) {
        // Other view ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.invite_facebook_button:
                startActivity(new Intent(this, FriendsListActivity.class));
                break;
            case R.id.invite_find_friend_by_email_button:
                addFriendByEmailDialogHelper.showDialog();
                break;
        }
    }
}
