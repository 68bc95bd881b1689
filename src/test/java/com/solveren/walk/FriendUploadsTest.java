/*
 * Four Robolectric tests check that friend uploads create friendships on the WalkServer shared
 * through WithServer, and that PeopleManager then lists those friends. Each test seeds server
 * users, sets stub.* system properties or a contacts provider, and signs in as Ann. It then runs
 * an upload or opens a screen and polls with waitFor, which idles the main looper while background
 * tasks run. Assertions read the server's user records directly, and PeopleManager's view of them.
 * The @After below clears the static active Facebook session; WithServer's own @After clears
 * server data and singletons.
 */
package com.solveren.walk;

import static com.solveren.walk.SocialTestSupport.addUser;
import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.Session;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.solveren.common.utils.StringUtils;
import com.solveren.walk.contacts.UploadContactEmailsController;
import com.solveren.walk.facebook.UploadFacebookFriendsController;
import com.solveren.walk.login.SignInActivity;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.settings.NoomWalkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friend uploads make friends on the server, and the people list then shows them. */
@RunWith(RobolectricTestRunner.class)
public class FriendUploadsTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// activeSession is a static field, so a session opened by the Facebook test would
		// otherwise outlive it.
		Session.setActiveSession(null);
	}

	@Test
	public void facebookFriendsUploadMakesFriends() {
		WalkServer.User bob = addUser(server, "Bob Stone");
		// Bob's id 200 matches the first "id,name" entry of the property below; 300 (Carol) has no
		// server user, so only Bob can become a friend.
		bob.facebookId = "200";
		System.setProperty("stub.facebook.friends", "200,Bob Stone;300,Carol Moss");
		// The stub Session opens at once, passing CREATED, OPENING, OPENED, and holds user_friends
		// before sign-in and upload read it.
		Session session = new Session();
		session.openForRead(Arrays.asList("user_friends"));
		Session.setActiveSession(session);
		// The returned uuid is Ann's key into server.users.
		String ann = signIn(app, SignInRequest.signInWithFacebook("100", "Ann Lee", null, null));

		new UploadFacebookFriendsController(app).uploadOnceEvery3Weeks();
		// Bob appears in PeopleManager only after the upload has reached the server and people
		// were reloaded.
		waitFor(() -> PeopleManager.getInstance(app).findUserById(bob.uuid) != null);
		assertTrue(PeopleManager.getInstance(app).findUserById(bob.uuid).isFriend());
		assertEquals(Set.of(bob.uuid), server.users.get(ann).friends);
		// Both uploaded ids are kept, including 300, which matched nobody.
		assertEquals(Set.of("200", "300"), server.users.get(ann).facebookFriends);
	}

	@Test
	public void googlePlusPeopleAreUploadedWhenAGooglePlusUserOpensHome() {
		WalkServer.User bob = addUser(server, "Bob Stone");
		bob.googlePlusId = "g-200";
		// The user property reads "id,name,email" and people entries "id,name"; g-200 matches
		// Bob's googlePlusId.
		System.setProperty("stub.google.user", "g-100,Ann Lee,ann@example.com");
		System.setProperty("stub.google.people", "g-200,Bob Stone");
		SignInActivity signInScreen = Robolectric.setupActivity(SignInActivity.class);
		signInScreen.findViewById(AbstractSignInActivity.GOOGLE_PLUS_BUTTON_ID).performClick();
		waitFor(signInScreen::isFinishing);
		// No signIn helper runs here, so Ann's uuid comes from the settings the sign-in screen
		// wrote.
		String ann = new NoomWalkSettings(app).getUserUuid();
		// Sign-in alone makes no friends; the upload happens once HomeActivity opens.
		assertTrue(server.users.get(ann).friends.isEmpty());

		CoreTestSupport.bindStepCountService();
		Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> !server.users.get(ann).friends.isEmpty());
		assertEquals(Set.of(bob.uuid), server.users.get(ann).friends);
	}

	@Test
	public void contactEmailsUploadMakesFriendsOnceEveryThreeWeeks() throws Exception {
		WalkServer.User carol = addUser(server, "Carol Moss");
		// The server matches contacts by MD5 hash, so Carol's hash equals that of the provider's
		// first row.
		carol.emailHashes.add(StringUtils.computeMD5("carol@example.com"));
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		// Registered under the contacts authority, so the app's contacts queries reach the
		// Contacts class below.
		Robolectric.buildContentProvider(Contacts.class).create(contacts);
		String ann = signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));

		new UploadContactEmailsController(app).uploadOnceEvery3Weeks();
		waitFor(() -> PeopleManager.getInstance(app).findUserById(carol.uuid) != null);
		assertEquals(Set.of(carol.uuid), server.users.get(ann).friends);
		// Dan's hash is uploaded too, although no server user carries it.
		assertEquals(Set.of(StringUtils.computeMD5("carol@example.com"), StringUtils.computeMD5("dan@example.com")),
				server.users.get(ann).contactEmails);

		// Emptied so that any second upload would show up.
		server.users.get(ann).contactEmails.clear();
		new UploadContactEmailsController(app).uploadOnceEvery3Weeks();
		// A repeat call within three weeks should send nothing, and there is no condition to poll
		// for, so a fixed sleep gives any stray upload time to arrive.
		Thread.sleep(300);
		assertTrue(server.users.get(ann).contactEmails.isEmpty());
	}

	@Test
	public void peopleListShowsFriendsFirstAndServesItFromTheCacheForFiveMinutes() {
		WalkServer.User bob = addUser(server, "Bob Stone");
		// The space checks that the URL reaches the user unchanged.
		bob.pictureUrl = "http://img.example/bob 1.jpeg";
		WalkServer.User carol = addUser(server, "Carol Moss");
		String ann = signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret", "Ann Lee", null));
		// Carol is made Ann's friend on the server only.
		server.users.get(ann).friends.add(carol.uuid);
		final List<List<User>> updates = new ArrayList<>();
		PeopleManager people = PeopleManager.getInstance(app);
		people.addListener(new PeopleManager.FriendsUpdateListener() {
			@Override
			public void onFriendsUpdated(List<User> persons) {
				updates.add(persons);
			}

			@Override
			public void onFriendsDataError() {
			}
		});

		people.loadPeople();
		waitFor(() -> updates.size() == 1);
		// Carol comes first though added after Bob, because friends sort ahead of others.
		assertEquals(Arrays.asList(carol.uuid, bob.uuid), Arrays.asList(updates.get(0).get(0).getUserId(), updates.get(0).get(1).getUserId()));
		assertTrue(updates.get(0).get(0).isFriend());
		User shownBob = people.findUserById(bob.uuid);
		// "Bob Stone" is shown as the first name plus the surname's initial.
		assertEquals("Bob S.", shownBob.getName());
		assertEquals("http://img.example/bob 1.jpeg", shownBob.getPictureUrl());
		assertFalse(shownBob.isFriend());

		addUser(server, "Dan Weiss");
		// Dan now exists on the server, but this second load within five minutes is served from
		// the cache. It still lists 2 people rather than 3, and updates.get(1) is already there
		// without any waitFor.
		people.loadPeople();
		assertEquals(2, updates.get(1).size());
	}

	/** The phone's contacts: two e-mail addresses. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query gets the same two rows whatever its uri, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS});
			cursor.addRow(new Object[] {"carol@example.com"});
			cursor.addRow(new Object[] {"dan@example.com"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The tests only read contacts, so the write methods change nothing.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
