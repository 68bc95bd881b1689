package com.solveren.walk.settings;

import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.lorbebex.activitymonitor.StepCountService;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.solveren.walk.R;
import com.solveren.walk.SocialTestSupport;
import com.solveren.walk.login.EditProfileActivity;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static WalkServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SocialTestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void tearDown() throws Exception {
		SocialTestSupport.forget(server);
	}

	@Test
	public void theTogglesAreSavedAndUploadedWhenTheScreenPauses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WalkServer.User ann = server.users.get(signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret1", "Ann Lee", null)));
		StepCountService service = Robolectric.setupService(StepCountService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepCountService.class),
				service.onBind(new Intent(app, StepCountService.class)));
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

		list.performItemClick(null, 4, 0);
		Intent editProfile = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), editProfile.getComponent().getClassName());

		controller.pause();
		waitFor(() -> ann.metadata.has("private"));
		assertTrue(ann.metadata.getBoolean("private"));
		assertTrue(ann.metadata.getBoolean("disabled"));
	}
}
