/*
 * First screen for new users. It cycles intro images and offers two ways in: continuing
 * anonymously or going to sign-in. Once settings show the user as signed in or anonymous, the next
 * resume closes it.
 */
package com.solveren.walk.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

public class IntroActivity extends BaseFragmentActivity {
	private TextView startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_screen);
		getSupportActionBar().hide();

		// Start the images scrolling inside the view flipper.
		ViewFlipper introViewFlipper = (ViewFlipper)findViewById(R.id.intro_view_flipper);
		introViewFlipper.startFlipping();

		startButton = (TextView)findViewById(R.id.intro_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryHelper.logFlurryEvent(IntroActivity.this, "Start Using Noom Walk (Anonymous)");
				// Shows the pressed image until onResume restores the normal background.
				startButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.start_button_on);

				// Start the home activity.
				new NoomWalkSettings(IntroActivity.this).setAnonymousUser(true);
				startActivity(new Intent(IntroActivity.this, HomeActivity.class));
			}
		});

		findViewById(R.id.intro_sign_up_or_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryHelper.logFlurryEvent(IntroActivity.this, "Start Using Noom Walk");

				startActivity(new Intent(IntroActivity.this, SignInActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		NoomWalkSettings noomWalkSettings = new NoomWalkSettings(this);
		if (noomWalkSettings.isSignedIn() || noomWalkSettings.isAnonymousUser()) {
			finish();
		}

		// Runs even right after finish() above, since finish() does not stop the rest of the
		// method.
		startButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.start_button_background);
	}
}
