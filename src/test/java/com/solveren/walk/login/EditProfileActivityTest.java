/*
 * Checks the edit-profile screen for a signed-in user. It covers renaming, uploading a scaled copy
 * of a new photo to the file store and saving its URL, and the failure case of an unreadable
 * photo. The class points the file store at the test server once, before any test. A user is
 * signed in before each test so both the server record and the local settings can be compared
 * afterwards.
 */
package com.solveren.walk.login;

import static com.solveren.walk.SocialTestSupport.pickPicture;
import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.solveren.walk.R;
import com.solveren.walk.WithServer;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.settings.NoomWalkSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// the start's graphics mode, in which decoding a picture reaches into java.io
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest extends WithServer {

	private WalkServer.User user;
	private NoomWalkSettings settings;

	/**
	 * JUnit runs the superclass's BeforeClass first, so the server is already started and its URL
	 * known here.
	 */
	@BeforeClass
	public static void pointS3AtServer() {
		System.setProperty("walk.s3.endpoint", server.url());
	}

	@AfterClass
	public static void clearS3() {
		// Cleared so test classes that run later use the default endpoint again.
		System.clearProperty("walk.s3.endpoint");
	}

	@Before
	public void signInAnn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Keeps the server's record of the signed-in user so each test can read what the screen
		// changed.
		user = server.users.get(signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret1", "Ann Lee", null)));
		settings = new NoomWalkSettings(app);
	}

	@Test
	public void savesANewName() {
		EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);
		((EditText) activity.findViewById(R.id.email_sign_in_name)).setText("Ann Walker");
		activity.findViewById(R.id.email_sign_in_submit).performClick();

		waitFor(activity::isFinishing);
		assertEquals("Ann Walker", user.name);
		assertEquals("Ann Walker", settings.getFullName());
		// A rename without a new photo leaves the picture URL unset.
		assertNull(user.pictureUrl);
	}

	@Test
	public void uploadsASmallerCopyOfANewPhotoAndSavesItsUrl() throws Exception {
		EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);
		File photo = File.createTempFile("photo", ".jpeg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1000 by 800 JPEG gives the upload something to scale down.
			Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		pickPicture(activity, photo);
		// Picking a photo alone enables saving, with no name change.
		assertTrue(activity.findViewById(R.id.email_sign_in_submit).isEnabled());

		activity.findViewById(R.id.email_sign_in_submit).performClick();

		waitFor(activity::isFinishing);
		assertEquals(1, server.files.size());
		String path = server.files.keySet().iterator().next();
		// The file is stored under a fixed path prefix, named by a 36-character uuid with a .jpeg
		// suffix.
		assertTrue(path, path.matches("/example-app/walk/[-0-9a-f]{36}\\.jpeg"));
		byte[] stored = server.files.get(path);
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The copy is expected 250 wide, a quarter of the 1000-pixel original.
		assertEquals(250, uploaded.getWidth());
		// The saved URL is the server URL followed by the file path without its leading slash.
		assertEquals(server.url() + path.substring(1), settings.getPictureUrl());
		assertEquals(settings.getPictureUrl(), user.pictureUrl);
		// Uploading a photo leaves the name as it was.
		assertEquals("Ann Lee", user.name);
	}

	@Test
	public void tellsOfAPhotoThatCannotBeUploadedAndStaysOpen() throws Exception {
		EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);
		// An empty temp file holds no picture the decoder can read.
		pickPicture(activity, File.createTempFile("unreadable", ".jpeg"));
		activity.findViewById(R.id.email_sign_in_submit).performClick();

		// Checked right after the click with no wait: the progress dialog is gone, a failure toast
		// is shown and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.edit_profile_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
