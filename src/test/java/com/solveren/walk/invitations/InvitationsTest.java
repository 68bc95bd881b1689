/*
 * Covers the invitation screens against the test server. These include finding a friend by email
 * or falling back to an email invitation, and joining a group from a link before and after signing
 * in. Invites by email and on Google+ are checked, as is choosing Facebook friends to invite. Each
 * test signs a user in through SocialTestSupport and waits for the asynchronous results. tearDown
 * clears the Facebook session that openFacebookSession sets, since it is held statically across
 * tests.
 */
package com.solveren.walk.invitations;

import static com.solveren.walk.SocialTestSupport.addUser;
import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.submit;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static com.solveren.walk.SocialTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.Session;
import com.solveren.common.utils.StringUtils;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.R;
import com.solveren.walk.WithServer;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationsTest extends WithServer {

	@After
	public void tearDown() {
		Session.setActiveSession(null);
	}

	@Test
	public void findsAFriendByEmailOrOffersAnInvitation() {
		// A bare activity is enough to host the email dialog.
		Activity activity = Robolectric.setupActivity(Activity.class);
		String ann = signIn(activity, SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));
		WalkServer.User bob = addUser(server, "Bob Stone");
		// The server finds users by the MD5 of their email, so adding this hash makes bob findable
		// by that address.
		bob.emailHashes.add(StringUtils.computeMD5("bob@example.com"));
		AddFriendByEmailDialogHelper helper = new AddFriendByEmailDialogHelper(activity);

		helper.showDialog();
		// Text with no valid email form is rejected before any lookup, with the not-valid dialog.
		submit("bob at example");
		waitForDialog(activity.getString(R.string.invites_find_friend_by_email_not_valid));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

		// A well-formed but unknown address gives the not-found dialog. Its positive button starts
		// an email intent carrying ann's invite link.
		submit("carol@example.com");
		waitForDialog(activity.getString(R.string.invites_find_friend_by_email_not_found_dialog_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("invite=" + ann));

		helper.showDialog();
		submit("bob@example.com");
		// Success is detected when bob appears among the locally known people. The server's friend
		// list for ann must then hold him.
		waitFor(() -> PeopleManager.getInstance(activity).findUserById(bob.uuid) != null);
		assertEquals(activity.getString(R.string.invites_find_friend_by_email_toast_success), ShadowToast.getTextOfLatestToast());
		assertTrue(server.users.get(ann).friends.contains(bob.uuid));
	}

	@Test
	public void joinsTheGroupOfALinkOnceSignedIn() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/walk/joingroup?group=Walkers&memberId=m-7"));
		ActivityController<JoinGroupActivity> screen = Robolectric.buildActivity(JoinGroupActivity.class, link).setup();
		Activity activity = screen.get();
		// Not signed in yet, the screen only asks the user to sign in.
		waitForDialog(activity.getString(R.string.join_group_not_signed_in, "Walkers"));
		screen.pause().resume();
		// After pause and resume the dialog is still the only one shown, and no group was joined.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(server.groups.isEmpty());

		String ann = signIn(activity, SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));
		// A new screen for the same link, now signed in, joins the group.
		activity = Robolectric.buildActivity(JoinGroupActivity.class, link).setup().get();
		waitForDialog(activity.getString(R.string.join_group_success, "Walkers"));
		// The server records, per group name, the memberId from the link for each user uuid.
		assertEquals("m-7", server.groups.get("Walkers").get(ann));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		// Confirming opens Home and finishes the join screen.
		assertEquals("com.solveren.walk.HomeActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// With no users left on the server, the join is expected to fail.
		server.users.clear();
		activity = Robolectric.buildActivity(JoinGroupActivity.class, link).setup().get();
		waitForDialog(activity.getString(R.string.join_group_fail, "Walkers"));
	}

	@Test
	public void showsTheStepsInspiredAndInvitesByEmailAndOnGooglePlus() throws Exception {
		String ann = signIn(RuntimeEnvironment.getApplication(), SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));
		WalkServer.User bob = addUser(server, "Bob Stone");
		// The headline is expected to show bob's all-time 912345 steps, since he is ann's friend.
		bob.stats = new JSONObject().put("time", System.currentTimeMillis()).put("alltime", 912345);
		server.users.get(ann).friends.add(bob.uuid);
		// An open Facebook session makes the Facebook invite button visible.
		openFacebookSession();

		InviteActivity activity = Robolectric.setupActivity(InviteActivity.class);
		String headline = activity.getString(R.string.invites_headline_friends, 912345);
		waitFor(() -> headline.equals(((TextView) activity.findViewById(R.id.invites_headline_1)).getText().toString()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_facebook_button).getVisibility());

		activity.findViewById(R.id.invite_email_button).performClick();
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// Each channel tags the invite link with its source, here email.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("invite=" + ann + "&source=email"));

		// The Google+ invite stays hidden until the Google+ sign-in, reached through the login
		// button's first child, succeeds.
		assertEquals(View.GONE, activity.findViewById(R.id.invite_google_plus_button).getVisibility());
		((ViewGroup) activity.findViewById(R.id.login_google_plus_button)).getChildAt(0).performClick();
		waitFor(() -> activity.findViewById(R.id.invite_google_plus_button).getVisibility() == View.VISIBLE);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invite=" + ann + "&source=gplus"));
	}

	@Test
	public void invitesChosenFacebookFriendsAndReturnsHome() {
		signIn(RuntimeEnvironment.getApplication(), SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));
		// The property lists two friends as id,name pairs separated by semicolons. The friends
		// list is expected to show both.
		System.setProperty("stub.facebook.friends", "200,Bob Stone;300,Carol Moss");
		openFacebookSession();
		InviteActivity invite = Robolectric.setupActivity(InviteActivity.class);
		invite.findViewById(R.id.invite_facebook_button).performClick();

		// The friends list is opened with the intent the Facebook button started.
		FriendsListActivity activity = Robolectric.buildActivity(FriendsListActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
		ListView friends = activity.findViewById(R.id.friends_list);
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.getItem(0).getActionView();
		// Filtering by "car" leaves one friend, and an empty query restores both.
		search.setQuery("car", false);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		search.setQuery("", false);
		waitFor(() -> friends.getAdapter().getCount() == 2);

		// Selects the friend at position 1, the one with id 300.
		friends.performItemClick(null, 1, 1);
		search.setQuery("bob", false);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		// The invite button stays visible under a filter that hides the chosen friend, so the
		// selection survives filtering.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_friends_list_invite_button).getVisibility());
		activity.findViewById(R.id.invite_friends_list_invite_button).performClick();

		ViewGroup webDialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The web dialog ends with the chosen friend's id 300, not the shown friend's 200.
		assertTrue(((TextView) webDialog.getChildAt(0)).getText().toString().endsWith("\n300"));
		webDialog.getChildAt(1).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.solveren.walk.HomeActivity", home.getComponent().getClassName());
		// Finishing the dialog opens Home with the flag that reports the invites were sent.
		assertTrue(home.getBooleanExtra("FRIENDS_INVITED_SUCCESS", false));
	}

	/**
	 * Opens a session with the friends permission and makes it the active one, read by the invite
	 * screens.
	 */
	private static void openFacebookSession() {
		Session session = new Session();
		session.openForRead(Arrays.asList("user_friends"));
		Session.setActiveSession(session);
	}
}
