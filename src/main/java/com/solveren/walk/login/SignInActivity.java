/*
 * Hosts SignInFragment as the only content and passes it any intent extras as arguments. It closes
 * itself on resume once the user is signed in.
 */
package com.solveren.walk.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.walk.AbstractSignInActivity;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;

public class SignInActivity extends AbstractSignInActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_fragment_screen);
		getSupportActionBar().hide();

		Fragment fragment = new SignInFragment();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fragment.setArguments(extras);
		}
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.single_fragment_container, fragment)
				.commit();
	}


	@Override
	public void onResume() {
		super.onResume();

		NoomWalkSettings noomWalkSettings = new NoomWalkSettings(this);
		// Checked on every resume, not only at creation, so a sign-in completed while this screen
		// was paused also closes it.
		if (noomWalkSettings.isSignedIn()) {
			finish();
		}
	}
}
