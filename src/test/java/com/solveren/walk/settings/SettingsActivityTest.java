/*
 * Checks the settings screen against the server that WithServer provides. Clicking the first three
 * rows changes the pedometer, private mode and notifications, and local settings reflect this at
 * once. Position 4 opens the profile editor. Pausing the screen uploads the flags to the signed-in
 * user's server metadata. A second test recreates the activity and expects exactly one fragment.
 */
package com.solveren.walk.settings;

import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.solveren.walk.R;
import com.solveren.walk.WithServer;
import com.solveren.walk.login.EditProfileActivity;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends WithServer {

	@Test
	public void theTogglesAreSavedAndUploadedWhenTheScreenPauses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Signing in first gives the upload a server user to write to. The value signIn returns is
		// the key into server.users.
		WalkServer.User ann = server.users.get(signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret1", "Ann Lee", null)));
		CoreTestSupport.bindStepCountService();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
		ListView list = fragment.getListView();

		// pedometer, private mode, notifications
		for (int position = 0; position < 3; position++) {
			list.performItemClick(null, position, 0);
		}
		NoomWalkSettings settings = new NoomWalkSettings(app);
		assertFalse(new ActivityMonitorSettings(app).getIsActivityMonitorActive());
		assertTrue(settings.isInPrivateMode());
		assertFalse(settings.shouldShowNotifications());

		// Position 4 is the profile entry. Position 3 is left unclicked by the loop above.
		list.performItemClick(null, 4, 0);
		Intent editProfile = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), editProfile.getComponent().getClassName());

		controller.pause();
		// The upload happens after the pause and not on this thread, so the test waits until the
		// user's metadata holds the private flag before reading its values.
		waitFor(() -> ann.metadata.has("private"));
		assertTrue(ann.metadata.getBoolean("private"));
		// The pedometer turned off above is uploaded as disabled.
		assertTrue(ann.metadata.getBoolean("disabled"));
	}

	@Test
	public void keepsOneSettingsListWhenTheScreenIsRecreated() {
		CoreTestSupport.bindStepCountService();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		controller.recreate();
		// A count above one means recreating the activity added a new settings fragment alongside
		// the one the fragment manager restored.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}
}
