/*
 * Drives the wall screens for two signed-in users against the test server. Posting a note,
 * replying, high-fiving and deleting are checked both on screen and in the server's posts list.
 * Each test waits with waitFor for the asynchronous tasks and list reloads. It then reads rows
 * through the small helpers at the end, which subtract the list's header and footer views so
 * positions count comment rows only.
 */
package com.solveren.walk;

import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.submit;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.walk.comments.CommentRowView;
import com.solveren.walk.comments.PostCommentTask;
import com.solveren.walk.comments.PostReplyTask;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Two users on their walls: notes, replies, high fives and deletes, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class WallTest extends WithServer {

	/**
	 * Ignores both outcomes. Tests that post through the tasks directly wait on the server's posts
	 * list instead of on a callback.
	 */
	private static final PostCommentTask.MessageSentListener NO_LISTENER = new PostCommentTask.MessageSentListener() {
		@Override
		public void onMessageSent(String commentId, String message) {
		}

		@Override
		public void onMessageFailed(String message) {
		}
	};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Hold the uuids returned by signIn. Because ann is signed in last in setUp, she is the
	 * device's current user when each test starts.
	 */
	private String ann;
	private String bob;

	@Before
	public void setUp() throws Exception {
		bob = signIn(app, SignInRequest.signInWithEmail("bob@example.com", "secret", "Bob Stone", null));
		// These stats set bob's today count to 5321, which the today card and the high-five text
		// are expected to show.
		server.users.get(bob).stats = new JSONObject().put("time", System.currentTimeMillis()).put("today", 5321)
				.put("week", 40210).put("alltime", 912345);
		ann = signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));
	}

	@Test
	public void anotherUsersPageShowsThemAndTakesANoteAndAHighFive() {
		ActivityController<UserDetailsActivity> screen = Robolectric.buildActivity(UserDetailsActivity.class,
				UserDetailsActivity.getIntentForActivity(app, bob)).setup();
		Activity activity = screen.get();
		ListView wall = activity.findViewById(android.R.id.list);
		// The page is ready once the short form of bob's name is shown and the list has no footer
		// views left, which is how the test detects that the wall finished loading.
		waitFor(() -> "Bob S.".equals(text(activity, R.id.statistics_user_name)) && wall.getFooterViewsCount() == 0);
		// back on the page it loads the notes again; stopped during that load, it loads them once more
		screen.pause().stop().restart().resume().pause().stop().restart().resume();
		// Waits for the loads set off by the lifecycle calls above to finish before the list is
		// read again.
		waitFor(() -> wall.getFooterViewsCount() == 0);
		View todayCard = todayCard(activity);
		// 5321 is expected shown with a grouping separator, as 5,321.
		assertEquals("5,321", text(todayCard, R.id.step_card_count));

		// Clicking the input opens the dialog that submit fills in and sends.
		activity.findViewById(R.id.message_input).performClick();
		submit("Nice walk!");
		waitFor(() -> rows(wall) == 1);
		assertEquals(activity.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());

		todayCard.findViewById(R.id.step_card_high_five_icon).performClick();
		// The high five adds a second wall row, and the newest row is drawn first, so row 0 holds
		// the high-five text.
		waitFor(() -> rows(wall) == 2);
		assertEquals(activity.getString(R.string.comment_sent_high_fived), ShadowToast.getTextOfLatestToast());
		assertEquals("Ann L. high-fived Bob for 5,321 steps today", text(row(wall, 0), R.id.message_text));
		// The server keeps posts in its own order, so index 0 here need not match wall row 0. The
		// five fields are compared as one list so a mismatch shows them all at once.
		WalkServer.Post note = server.posts.get(0);
		assertEquals(Arrays.asList(ann, bob, "Nice walk!", 5321, "day"),
				Arrays.asList(note.author, note.recipient, note.text, note.steps, note.type));
	}

	@Test
	public void theOwnerSeesTheNoteRepliesHighFivesItAndDeletesIt() {
		// Posted as ann, the current user, straight to bob's wall. Signing in as bob afterwards
		// makes Home show his own wall with that note.
		new PostCommentTask(app, bob, "Nice walk!", -1, null, NO_LISTENER).execute();
		waitFor(() -> server.posts.size() == 1);
		signIn(app, SignInRequest.signInWithEmail("bob@example.com", "secret", "Bob Stone", null));

		// The step count service is bound before Home is built, as startHome in the sign-in tests
		// also does.
		CoreTestSupport.bindStepCountService();
		FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView wall = meFragment(home).getListView();
		waitFor(() -> rows(wall) == 1);
		assertEquals("Nice walk!", text(row(wall, 0), R.id.message_text));

		// Before any reply, child 0 of the row is the note and child 1 opens the reply input.
		// After the reply, the reply sits at index 1 and the row has three children.
		row(wall, 0).getChildAt(1).performClick();
		submit("Thanks!");
		waitFor(() -> row(wall, 0).getChildCount() == 3);
		assertEquals(home.getString(R.string.reply_sent), ShadowToast.getTextOfLatestToast());
		assertEquals("Thanks!", text(row(wall, 0).getChildAt(1), R.id.message_text));

		row(wall, 0).getChildAt(0).findViewById(R.id.message_high_five).performClick();
		// Waits for both the server record and the annotation, since the count on screen changes
		// only after the list reloads.
		waitFor(() -> server.posts.get(0).highFives.contains(bob) && text(row(wall, 0), R.id.message_annotation).endsWith("ago · 1 high five"));

		// Lets the list finish laying out so its child views match the adapter. Adapter position
		// (headers) minus the first visible position gives the child index of the first comment
		// row; with 1 header and first visible 0 that is child 1.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		wall.getChildAt(wall.getHeaderViewsCount() - wall.getFirstVisiblePosition()).performLongClick();
		// Confirms the delete in the dialog the long click opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		waitFor(() -> rows(wall) == 0);
		assertTrue(server.posts.isEmpty());
	}

	@Test
	public void aReplyIsHighFivedOnTheOwnersPage() throws Exception {
		new PostCommentTask(app, bob, "Nice walk!", -1, null, NO_LISTENER).execute();
		waitFor(() -> server.posts.size() == 1);
		signIn(app, SignInRequest.signInWithEmail("bob@example.com", "secret", "Bob Stone", null));
		// Posted as bob, the owner, so the reply is his. The test then signs ann back in so she
		// high-fives it from his page.
		new PostReplyTask(app, server.posts.get(0).uuid, "Thanks!", NO_LISTENER).execute();
		waitFor(() -> server.posts.get(0).replies.size() == 1);
		signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));

		Activity activity = Robolectric.buildActivity(UserDetailsActivity.class,
				UserDetailsActivity.getIntentForActivity(app, bob)).setup().get();
		ListView wall = activity.findViewById(android.R.id.list);
		waitFor(() -> rows(wall) == 1);
		// Child 1 of the row is the reply, so this high-fives the reply and not the note.
		row(wall, 0).getChildAt(1).findViewById(R.id.message_high_five).performClick();
		waitFor(() -> activity.getString(R.string.comment_sent_high_fived).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.posts.get(0).replies.get(0).highFives.contains(ann));
	}

	/**
	 * Finds the fragment by type among Home's fragments, failing the test with an assertion if
	 * none is attached.
	 */
	private static MeFragment meFragment(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MeFragment) {
				return (MeFragment) fragment;
			}
		}
		throw new AssertionError("no MeFragment");
	}

	/**
	 * Finds the card by its label rather than by position, so the order of cards in the flipper
	 * does not matter.
	 */
	private static View todayCard(Activity activity) {
		ViewGroup cards = activity.findViewById(R.id.statistics_stats_flipper);
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (text(cards.getChildAt(i), R.id.step_card_label).equals(activity.getString(R.string.today))) {
				return cards.getChildAt(i);
			}
		}
		throw new AssertionError("no card for today");
	}

	private static int rows(ListView wall) {
		// The adapter count includes header and footer views. With 1 header, a loading footer and
		// 3 comments the count is 5, giving 3.
		return wall.getAdapter().getCount() - wall.getHeaderViewsCount() - wall.getFooterViewsCount();
	}

	/** The comment row as the list draws it. */
	private static CommentRowView row(ListView wall, int position) {
		// Passing null as the recycled view makes the adapter build a new row each call instead of
		// returning the child on screen.
		return (CommentRowView) wall.getAdapter().getView(wall.getHeaderViewsCount() + position, null, wall);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
