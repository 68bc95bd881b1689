package com.solveren.walk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.serverconnection.SignInTask;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers for the social tests: the backend stand-in in this JVM, users of other phones on it, the
 * app's dialogs, and waiting for the app's tasks.
 */
public class SocialTestSupport {

	/** Starts the stand-in and points the app at it through the walk.server.url setting, which the app reads at its start: for @BeforeClass. */
	public static WalkServer startServer() throws Exception {
		WalkServer server = WalkServer.start(0);
		System.setProperty("walk.server.url", server.url());
		return server;
	}

	/** Forgets what a test left on the server and in the app's process: for @After. */
	public static void forget(WalkServer server) throws Exception {
		// the screens' tasks finish first, so that none reaches the next test's singletons
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		server.users.clear();
		server.posts.clear();
		server.groups.clear();
		server.files.clear();
		CoreTestSupport.resetSingletons();
	}

	/** Signs in with the app's own task, as the sign-in screens do. */
	public static String signIn(Context context, SignInRequest request) {
		final String[] uuid = new String[1];
		new SignInTask(context, request, new SignInTask.SignInListener() {
			@Override
			public void onSignedInNoomWalk(String userId) {
				uuid[0] = userId;
			}

			@Override
			public void onSignInNoomWalkFailed(String errorMessage) {
				throw new AssertionError(errorMessage);
			}
		}).execute();
		waitFor(() -> uuid[0] != null);
		return uuid[0];
	}

	/** A user who signed in on another phone. */
	public static WalkServer.User addUser(WalkServer server, String name) {
		WalkServer.User user = new WalkServer.User();
		user.name = name;
		server.users.put(user.uuid, user);
		return user;
	}

	/** Runs the main looper until the condition holds; the app's tasks work on their own threads meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Types the text into the latest input dialog and presses its OK button. */
	public static void submit(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input)).setText(text);
		dialog.findViewById(R.id.dialog_positive_button).performClick();
	}

	/** The message of the latest dialog, once it is one that shows the text. */
	public static void waitForDialog(String text) {
		// A progress dialog may be on top first; it has no dialog text.
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView view = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialog_text) : null;
			return view != null && text.equals(view.getText().toString());
		});
	}

	/** Picks the file from the gallery through the screen's photo button, as a user does. */
	public static void pickPicture(Activity activity, File picture) {
		activity.findViewById(R.id.email_sign_in_photo_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
