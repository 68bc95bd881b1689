/*
 * Runs each way of signing in through the app's screens against a test server started once for the
 * class. The setup gives the device a Google account, clears the Facebook session and empties the
 * server's users, so every test starts signed out. Tests sign in through the screens or
 * SocialTestSupport. assertOpensHome then waits for Home, checks the settings and returns the
 * server record whose uuid was stored. Later tests start Home itself to check what it uploads and
 * how a forced resign-in signs out of both services.
 */
package com.solveren.walk.login;

import static com.solveren.walk.SocialTestSupport.pickPicture;
import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static com.solveren.walk.SocialTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import android.os.Build;
import android.os.Looper;

import com.facebook.Session;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.StringUtils;
import com.solveren.walk.AbstractSignInActivity;
import com.solveren.walk.FlagOverrides;
import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.serverconnection.UpdateEmailPasswordTask;
import com.solveren.walk.serverconnection.UploadApkTagHelper;
import com.solveren.walk.serverconnection.UploadReferrerHelper;
import com.solveren.walk.settings.NoomWalkSettings;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Each way of signing in, through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Started here rather than through WithServer; port 0 lets the server take any free port.
	 */
	private static WalkServer server;
	private NoomWalkSettings settings;

	@BeforeClass
	public static void startServer() throws Exception {
		server = WalkServer.start(0);
		System.setProperty("walk.server.url", server.url());
		// The Facebook and Google sign-ins are expected to return these users, given as id, name
		// and email, as the later asserts check.
		System.setProperty("stub.facebook.user", "1001,Bo Banks,bo@example.com");
		System.setProperty("stub.google.user", "2002,Cy Cole,cy@gmail.com");
	}

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.resetSingletons();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The email form is expected to prefill its email field from this device account.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.com", "com.google"));
		Session.setActiveSession(null);
		// Emptying the users makes every sign-in a new account unless a test adds one.
		server.users.clear();
		settings = new NoomWalkSettings(app);
	}

	@Test
	public void signsInByEmail() {
		SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
		Spanned trust = (Spanned) ((TextView) signIn.findViewById(R.id.sign_in_trust)).getText();
		// The first link in the trust text is expected to be the privacy page.
		assertEquals("http://example.com/walk/privacy", trust.getSpans(0, trust.length(), URLSpan.class)[0].getURL());
		signIn.findViewById(R.id.sign_in_email_button).performClick();
		Intent email = shadowOf(signIn).getNextStartedActivity();
		EmailSignInActivity activity = Robolectric.buildActivity(EmailSignInActivity.class, email).setup().get();
		// The email field is prefilled from the device's Google account.
		assertEquals("ann@gmail.com", field(activity, R.id.email_sign_in_email).getText().toString());

		field(activity, R.id.email_sign_in_name).setText("Ann Lee");
		field(activity, R.id.email_sign_in_password).setText("secret1");
		activity.findViewById(R.id.email_sign_in_submit).performClick();

		WalkServer.User user = assertOpensHome(activity);
		assertEquals("ann@gmail.com", user.email);
		// The server stores the SHA-512 of the password and the MD5 of the email, not the plain
		// values.
		assertEquals(StringUtils.computeSHA512("secret1"), user.password);
		assertTrue(user.emailHashes.contains(StringUtils.computeMD5("ann@gmail.com")));
		assertEquals("Ann Lee", settings.getFullName());
	}

	@Test
	public void tellsOfAWrongPassword() {
		// An existing account with a known password hash, so the different password typed below is
		// refused.
		WalkServer.User user = new WalkServer.User();
		user.email = "ann@gmail.com";
		user.password = StringUtils.computeSHA512("secret1");
		server.users.put(user.uuid, user);
		EmailSignInActivity activity = Robolectric.setupActivity(EmailSignInActivity.class);
		field(activity, R.id.email_sign_in_name).setText("Ann Lee");
		field(activity, R.id.email_sign_in_password).setText("secret2");
		activity.findViewById(R.id.email_sign_in_submit).performClick();

		waitForDialog(activity.getString(R.string.sign_in_wrong_password_toast));
		// A refused password leaves the device signed out.
		assertFalse(settings.isSignedIn());
	}

	@Test
	// the native decoder finds no picture in an empty file, so the upload fails before it is sent
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tellsOfAPhotoThatCannotBeUploaded() throws Exception {
		EmailSignInActivity activity = Robolectric.setupActivity(EmailSignInActivity.class);
		field(activity, R.id.email_sign_in_name).setText("Ann Lee");
		field(activity, R.id.email_sign_in_password).setText("secret1");
		pickPicture(activity, File.createTempFile("unreadable", ".jpeg"));
		activity.findViewById(R.id.email_sign_in_submit).performClick();

		waitForDialog(activity.getString(R.string.sign_in_failed));
	}

	@Test
	public void checksEachFieldBeforeSubmitting() {
		EmailSignInActivity activity = Robolectric.setupActivity(EmailSignInActivity.class);
		EditText name = field(activity, R.id.email_sign_in_name);
		EditText email = field(activity, R.id.email_sign_in_email);
		EditText password = field(activity, R.id.email_sign_in_password);
		// Leaving an empty name field shows the required-field error.
		activity.onFocusChange(name, false);
		assertEquals(activity.getString(R.string.email_sign_in_required_field), name.getError().toString());

		name.setText("Ann Lee");
		email.setText("ann@gmail");
		password.setText("12345");
		activity.onFocusChange(email, false);
		activity.onFocusChange(password, false);
		assertEquals(activity.getString(R.string.email_sign_in_required_real_email), email.getError().toString());
		// A 5-character password is refused with a message that takes 6 as its minimum length.
		assertEquals(activity.getString(R.string.email_sign_in_required_real_password, 6), password.getError().toString());
		assertFalse(activity.findViewById(R.id.email_sign_in_submit).isEnabled());

		email.setText("ann@gmail.com");
		password.setText("123456");
		// Submit becomes enabled as soon as the text is valid, without another focus change.
		assertTrue(activity.findViewById(R.id.email_sign_in_submit).isEnabled());
	}

	@Test
	public void uploadsTheHashOfAPasswordKeptByAnOlderVersion() {
		Application app = RuntimeEnvironment.getApplication();
		WalkServer.User user = server.users.get(signIn(app, SignInRequest.signInWithEmail("ann@gmail.com", "secret1", "Ann Lee", null)));
		// Puts the plain password and a false upload flag back in the settings.
		settings.setSignInPassword("secret2");
		settings.setHashedPasswordUploaded(false);

		// The task is expected to upload the SHA-512 of the kept password and store the hash
		// locally in its place, then set the flag.
		UpdateEmailPasswordTask.ensureHashedPasswordIsUploaded(app);

		waitFor(settings::getHashedPasswordUploaded);
		assertEquals(StringUtils.computeSHA512("secret2"), user.password);
		assertEquals(user.password, settings.getSignInPassword());
	}

	@Test
	public void signsInWithFacebook() {
		SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
		// The Facebook button signs in as the user named in the class's property.
		activity.findViewById(R.id.sign_in_facebook_login_button).performClick();

		WalkServer.User user = assertOpensHome(activity);
		assertEquals("1001", user.facebookId);
		assertEquals("Bo Banks", user.name);
		assertEquals("1001", settings.getFacebookId());
		// The picture URL is built from the Facebook id.
		assertEquals("http://graph.facebook.com/1001/picture?width=160&height=160", settings.getPictureUrl());
	}

	@Test
	public void signsInWithGooglePlus() {
		SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
		activity.findViewById(AbstractSignInActivity.GOOGLE_PLUS_BUTTON_ID).performClick();

		WalkServer.User user = assertOpensHome(activity);
		assertEquals("2002", user.googlePlusId);
		assertEquals("cy@gmail.com", user.primaryEmail);
		assertEquals("2002", settings.getGooglePlusId());
		assertEquals("Cy Cole", settings.getFullName());
	}

	@Test
	public void homeUploadsTheDeviceAndMetadataOnceSignedIn() {
		SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
		activity.findViewById(R.id.sign_in_facebook_login_button).performClick();
		WalkServer.User user = assertOpensHome(activity);
		// The referrer and APK tag are set before Home starts, so its upload includes them.
		UploadReferrerHelper.setReferrerString(activity, "utm_source=friend");
		UploadApkTagHelper.APK_TAG = Flag.setValue("beta");

		startHome();

		// Metadata holds five keys; four of them are checked below.
		waitFor(() -> user.device != null && user.metadata.length() == 5);
		assertEquals(Build.MODEL, user.device.optString("device"));
		assertEquals("utm_source=friend", user.metadata.optString("referrer"));
		assertEquals("beta", user.metadata.optString("tag"));
		assertEquals(Locale.getDefault().getLanguage(), user.metadata.optString("language"));
		assertEquals(settings.getVersionCode(), user.metadata.optInt("vc", -1));
		// Puts the tag back so later tests start without it.
		UploadApkTagHelper.APK_TAG = Flag.setValue(null);
	}

	@Test
	public void forceResignInSignsOutOfBothServicesAndClearsTheSettings() {
		SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
		activity.findViewById(R.id.sign_in_facebook_login_button).performClick();
		assertOpensHome(activity);
		// With DEBUG on, Home's menu is expected to offer the Force Resign-in item clicked below.
		FlagOverrides.DEBUG = Flag.setValue(true);
		HomeActivity home = startHome();
		GoogleApiClient plusClient = PlusClientFragment.getPlusClientFragment(home).getPlusClient();
		// a Facebook user has chosen no Google account, so Home's client stays unconnected until asked
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plusClient.isConnected());
		// Asks the client to sign in, and waits until it connects, so the resign-in has a
		// connection to close.
		PlusClientFragment.getPlusClientFragment(home).signIn(1);
		waitFor(plusClient::isConnected);

		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Finds the item by its title and clicks it.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals("Force Resign-in")) {
				((RoboMenuItem) menu.getItem(i)).click();
			}
		}

		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(plusClient.isConnected());
		assertFalse(settings.isSignedIn());
		// Afterwards the Facebook session is closed, the Google+ client is disconnected, the
		// settings are signed out and Home finishes.
		assertTrue(home.isFinishing());
		FlagOverrides.DEBUG = Flag.setValue(false);
	}

	private static HomeActivity startHome() {
		// Binds the step count service before Home is built.
		CoreTestSupport.bindStepCountService();
		return Robolectric.setupActivity(HomeActivity.class);
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Waits for the screen to open Home signed in, and returns the user whose uuid it stored. */
	private WalkServer.User assertOpensHome(Activity activity) {
		// Sign-in screens finish themselves once Home is started.
		waitFor(activity::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isSignedIn());
		// The uuid stored in the settings must name a user on the server.
		WalkServer.User user = server.users.get(settings.getUserUuid());
		assertEquals(user.uuid, settings.getUserUuid());
		return user;
	}
}
