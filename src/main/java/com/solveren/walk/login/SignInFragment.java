/*
 * Builds the sign-in screen, sets an optional custom headline from the fragment arguments, sets up
 * the Facebook, Google+ and email sign-in buttons, and passes button clicks to the hosting
 * activity. onViewCreated checks the host and stores it in parentActivity, which onClick relies
 * on, so clicks can only be routed after the view is created. The Google+ button does not come
 * from the layout: the host builds it and is handed this fragment. onClick expects that button's
 * clicks to carry AbstractSignInActivity.GOOGLE_PLUS_BUTTON_ID.
 */
package com.solveren.walk.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.solveren.walk.AbstractSignInActivity;
import com.solveren.walk.R;

import java.util.Arrays;

public class SignInFragment extends Fragment implements View.OnClickListener {
	/**
	 * Argument key; when present, its int value is a string resource id that replaces the headline
	 * text.
	 */
	public static final String EXTRA_CUSTOM_TITLE_RES_ID = "EXTRA_CUSTOM_TITLE_RES_ID";
	private AbstractSignInActivity parentActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.sign_in_screen, container, false);
	}

	@Override
	public void onViewCreated(View theView, Bundle savedInstanceState) {
		super.onViewCreated(theView, savedInstanceState);

		final Activity parentCandidate = getActivity();
		// Fails fast for any other host, because the Google+ button and both sign-in actions need
		// the host's methods.
		if (parentCandidate instanceof AbstractSignInActivity)
			parentActivity = (AbstractSignInActivity) parentCandidate;
		else
			throw new IllegalStateException("SignInFragment MUST be hosted in an AbstractSignInActivity.");

		final Bundle extras = getArguments();
		// Without the key the layout's own headline stays; the containsKey check keeps getInt's
		// default of 0 from being used as a resource id.
		if (extras != null && extras.containsKey(EXTRA_CUSTOM_TITLE_RES_ID)) {
			final int titleResId = extras.getInt(EXTRA_CUSTOM_TITLE_RES_ID);
			final TextView titleView = (TextView) theView.findViewById(R.id.sign_in_headline);
			titleView.setText(titleResId);
		}

		final LoginButton facebookLoginButton = (LoginButton) theView.findViewById(R.id.sign_in_facebook_login_button);
		// Requests read access to the user's email and friend list when signing in with Facebook.
		facebookLoginButton.setReadPermissions(Arrays.asList("email", "user_friends"));

		final ViewGroup gButton = (ViewGroup) theView.findViewById(R.id.sign_in_google_plus_button);
		// The container gives focus to its child button before taking focus itself.
		gButton.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Clears whatever the layout placed in the container, so only the host's button remains.
		gButton.removeAllViews();
		gButton.addView(parentActivity.getGooglePlusButton(this));

		theView.findViewById(R.id.sign_in_email_button).setOnClickListener(this);

		// make links in the trust text clickable
		final TextView privacyPolicyTextView = (TextView) theView.findViewById(R.id.sign_in_trust);
		privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

		setHasOptionsMenu(true);
	}

	@Override
	public void onClick(View v) {
		// Any other view id is ignored.
		switch (v.getId()) {
			// id of the Google+ button supplied by the hosting activity
			case AbstractSignInActivity.GOOGLE_PLUS_BUTTON_ID:
				parentActivity.signInUsingGooglePlus();
				break;
			case R.id.sign_in_email_button:
				parentActivity.signInUsingEmail();
				break;
		}
	}
}
