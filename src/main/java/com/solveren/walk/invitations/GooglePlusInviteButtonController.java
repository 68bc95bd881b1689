package com.solveren.walk.invitations;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.walk.R;
import com.solveren.walk.googleplus.GooglePlusHandler;
import com.solveren.walk.utils.FlurryHelper;

/**
 * Controls the invite button for Google+ friends. If the user is signed in then the controller
 * shares an invite post. If not then it prompts for a Google+ sign-in.
 */
public class GooglePlusInviteButtonController implements View.OnClickListener {

    /**
     * Id given to the inflated sign-in button so onClick can tell it apart from the invite button.
     */
    private static final int LOGIN_BUTTON_ID = 888;
    private FragmentActivity activity;

    /**
     * Layout which holds the sign-in button.
     */
    private ViewGroup loginButtonContainer;

    /**
     * Sign-in button.
     */
    private TextView loginButton;

    /**
     * Invite button.
     */
    private TextView inviteButton;
    private GoogleApiClient plusClient;
    private boolean startedLogin = false;

    public GooglePlusInviteButtonController(FragmentActivity activity) {
        this.activity = activity;

        loginButtonContainer = (ViewGroup) activity.findViewById(R.id.login_google_plus_button);
        // The container takes focus only when no child wants it, so the inner button can be
        // focused.
        loginButtonContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Clears the container first so only one sign-in button sits in it, even if the controller
        // is built again.
        loginButtonContainer.removeAllViews();

        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loginButton = (TextView) layoutInflater.inflate(R.layout.google_plus_button, null);
        loginButton.setId(LOGIN_BUTTON_ID);
        loginButton.setText(R.string.invites_google_plus_button);
        loginButton.setOnClickListener(this);
        loginButtonContainer.addView(loginButton);

        inviteButton = (TextView)activity.findViewById(R.id.invite_google_plus_button);
        inviteButton.setOnClickListener(this);

        // The client may be null or not yet connected. update() shows the sign-in button in both
        // cases.
        plusClient = PlusClientFragment.getPlusClientFragment(activity).getPlusClient();
        update();
    }

    /**
     * Replaces the client and refreshes which button is visible.
     */
    public void onSignedIn(GoogleApiClient plusClient) {
        this.plusClient = plusClient;
        update();
        // startedLogin is set only by a tap on the sign-in button. The invite post opens
        // automatically only for a sign-in started from here, and only once.
        if (startedLogin) {
            startedLogin = false;
            // we auto open the posting dialog if we came here as a result of the user trying to share a post
            startInviteWithGooglePlus();
        }
    }

    private void update() {
        // Exactly one of the invite button and the sign-in container is ever visible.
        if (plusClient != null && plusClient.isConnected()) {
            inviteButton.setVisibility(View.VISIBLE);
            loginButtonContainer.setVisibility(View.GONE);
        } else {
            inviteButton.setVisibility(View.GONE);
            loginButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    private void startInviteWithGooglePlus() {
        FlurryHelper.logFlurryEvent(activity, "Invite Google+ Friends");
        GooglePlusHandler googlePlusHandler = new GooglePlusHandler(activity);
        googlePlusHandler.shareInviteToNoomWalkPost(plusClient);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case LOGIN_BUTTON_ID:
                // request code for posting an invite after sign-in
                PlusClientFragment.getPlusClientFragment(activity).signIn(1);
                // Remembered so onSignedIn continues straight to the invite post.
                startedLogin = true;
                break;
            case R.id.invite_google_plus_button:
                startInviteWithGooglePlus();
                break;
        }
    }

    public boolean isUserConnectedToGooglePlus() {
        return plusClient != null && plusClient.isConnected();
    }

    /**
     * Modifies the body text of the button to use the connected or disconnected state.
     */
    public void updateButtonText(boolean googlePlusConnectedNow) {
        // Both buttons always get the same text, so the state reads the same whichever one is
        // visible.
        if (googlePlusConnectedNow) {
            loginButton.setText(R.string.invites_google_plus_button);
            inviteButton.setText(R.string.invites_google_plus_button);
        } else {
            loginButton.setText(R.string.invites_google_plus_button_not_connected);
            inviteButton.setText(R.string.invites_google_plus_button_not_connected);
        }
    }
}
