package com.solveren.walk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.settings.NoomWalkSettings;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages: registration uploads the key to the server stand-in, and each message type, handed
 * to the service as the GCM stand-in hands it, posts its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager notificationManager;
	private WalkServer.User me;
	private WalkServer.User ann;

	@Before
	public void setUp() throws Exception {
		server.files.put("/pictures/photo.png", Files.readAllBytes(Paths.get("src/main/res/drawable/default_profile_photo.png")));
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		me = addUser("Bob Stone");
		ann = addUser("Ann Lee");
		new NoomWalkSettings(app).setUserUuid(me.uuid);
	}

	@Test
	public void registrationUploadsTheKeyToTheServer() throws Exception {
		GCMIntentService.ensureRegistered(app);
		ShadowLooper.idleMainLooper();
		run(shadowOf(app).getNextStartedService());
		NoomWalkSettings settings = new NoomWalkSettings(app);
		waitFor(() -> settings.getUploadedGCMKey() != null, 10000);
		String key = GCMRegistrar.getRegistrationId(app);
		assertTrue(key.length() > 0);
		assertEquals(key, settings.getUploadedGCMKey());
		assertEquals(key, me.gcmKey);
	}

	@Test
	public void newPostOpensHome() throws Exception {
		JSONObject post = new JSONObject().put("uuid", "p-1").put("recipient", person(me)).put("author", person(ann))
				.put("timePosted", 1718000000L).put("text", "Nice walk!").put("comments", new JSONArray());
		deliver("NEW_POST", "post", post.toString());

		Notification notification = await(1001);
		assertEquals("Ann L. wrote on your wall", shadowOf(notification).getContentTitle());
		assertEquals("Nice walk!", shadowOf(notification).getContentText());
		Intent intent = tappedIntent(notification);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("p-1", intent.getStringExtra("postId"));
	}

	@Test
	public void newReplyOpensTheWallItWasWrittenOn() throws Exception {
		JSONObject reply = new JSONObject().put("uuid", "r-1").put("author", person(me)).put("timePosted", 1718000100L)
				.put("text", "Thanks!");
		deliver("NEW_COMMENT", "comment", reply.toString(), "recipient", person(ann).toString());

		Notification notification = await(1001);
		assertEquals("Bob S. replied on Ann L.'s wall", shadowOf(notification).getContentTitle());
		assertEquals("Thanks!", shadowOf(notification).getContentText());
		Intent intent = tappedIntent(notification);
		assertEquals(UserDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ann.uuid, intent.getStringExtra("extra_user_id"));
	}

	@Test
	public void aSenderWithoutAPictureIsAnnouncedAllTheSame() throws Exception {
		JSONObject author = new JSONObject().put("uuid", ann.uuid).put("name", ann.name);
		JSONObject post = new JSONObject().put("uuid", "p-2").put("recipient", person(me)).put("author", author)
				.put("timePosted", 1718000000L).put("text", "Hello!").put("comments", new JSONArray());
		deliver("NEW_POST", "post", post.toString());

		assertEquals("Ann L. wrote on your wall", shadowOf(await(1001)).getContentTitle());
	}

	/** A high five of a post on my wall opens Home; one of a reply on Ann's wall opens her wall. */
	@Test
	public void highFivesOfPostsAndRepliesOpenTheWall() throws Exception {
		deliver("HIGH_FIVED_POST", "postUuid", "p-1", "postRecipientUuid", me.uuid,
				"recipient", person(me).toString(), "sender", person(ann).toString());
		Notification notification = await(1002);
		assertEquals("Ann L. gave you a high five", shadowOf(notification).getContentText());
		assertEquals(HomeActivity.class.getName(), tappedIntent(notification).getComponent().getClassName());

		notificationManager.cancelAll();
		deliver("HIGH_FIVED_COMMENT", "postUuid", "p-1", "commentUuid", "r-1", "postRecipientUuid", ann.uuid,
				"recipient", person(me).toString(), "sender", person(ann).toString());
		Intent intent = tappedIntent(await(1002));
		assertEquals(UserDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ann.uuid, intent.getStringExtra("extra_user_id"));
	}

	@Test
	public void joinedFriendOpensTheirWallAndReloadsPeople() throws Exception {
		JSONObject friend = new JSONObject().put("uuid", ann.uuid).put("is_friend", true)
				.put("profile", new JSONObject().put("name", ann.name).put("picture_url", person(ann).get("pictureUrl")));
		deliver("FRIEND_JOINED", "friend", friend.toString());

		Notification notification = await(1000);
		assertEquals("Ann L. joined", shadowOf(notification).getContentTitle());
		Intent intent = tappedIntent(notification);
		assertEquals(UserDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ann.uuid, intent.getStringExtra("extra_user_id"));
		PeopleManager people = PeopleManager.getInstance(app);
		waitFor(() -> people.findUserById(ann.uuid) != null, 10000);
		assertNotNull(people.findUserById(ann.uuid));
	}

	/** The link names the APK's address; the notification's tap installs the downloaded file. */
	@Test
	public void upgradeDownloadsTheApkAndOffersToInstallIt() throws Exception {
		byte[] apk = "PK an apk".getBytes("UTF-8");
		server.files.put("/apk/walk.apk", apk);
		server.files.put("/apk/latest", (server.url() + "apk/walk.apk").getBytes("UTF-8"));
		deliver("UPGRADE_NOOM_WALK", "installApkUrl", server.url() + "apk/latest");

		Notification notification = await(R.drawable.notification_icon_small);
		assertEquals("Update available", shadowOf(notification).getContentTitle());
		Intent intent = tappedIntent(notification);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));

		// the next upgrade downloads to a new file and removes this one
		notificationManager.cancelAll();
		deliver("UPGRADE_NOOM_WALK", "installApkUrl", server.url() + "apk/latest");
		File next = new File(tappedIntent(await(R.drawable.notification_icon_small)).getData().getPath());
		assertArrayEquals(new File[] { next }, next.getParentFile().listFiles());
	}

	/** Unknown types and types with no handler show nothing, nor does a high five once notifications are off. */
	@Test
	public void dropsUnknownTypesAndHighFivesWhileNotificationsAreOff() throws Exception {
		deliver("SOMETHING_NEW");
		deliver("GENERAL_MESSAGE");
		String[] highFive = { "postUuid", "p-1", "postRecipientUuid", me.uuid, "recipient", person(me).toString(),
				"sender", person(ann).toString() };
		deliver("HIGH_FIVED_POST", highFive);
		await(1002);
		assertEquals(1, shadowOf(notificationManager).size());

		notificationManager.cancelAll();
		new NoomWalkSettings(app).setShouldShowNotifications(false);
		deliver("HIGH_FIVED_POST", highFive);
		// the sender's picture is in Picasso's memory now, so a notification would come at once
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(notificationManager).size());
	}

	private WalkServer.User addUser(String name) {
		WalkServer.User user = SocialTestSupport.addUser(server, name);
		user.pictureUrl = server.url() + "pictures/photo.png";
		return user;
	}

	private static JSONObject person(WalkServer.User user) throws Exception {
		return new JSONObject().put("uuid", user.uuid).put("name", user.name)
				.put("pictureUrl", URLEncoder.encode(user.pictureUrl, "UTF-8"));
	}

	/** Hands the RECEIVE intent to the service, as the GCM stand-in's receiver does. */
	private void deliver(String messageType, String... extras) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("messageType", messageType);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		run(intent);
	}

	/** Starts the service with the intent and waits until its worker thread has handled it. */
	private static void run(Intent intent) throws InterruptedException {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		for (long end = System.currentTimeMillis() + 10000; !shadowOf(service).isStoppedBySelf()
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
		}
	}

	/** Waits for the notification with the id, through a garbage collection while a picture loads. */
	private Notification await(int id) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		System.gc();
		waitFor(() -> shadowOf(notificationManager).getNotification(id) != null, 10000);
		assertNotNull("no notification " + id, shadowOf(notificationManager).getNotification(id));
		return shadowOf(notificationManager).getNotification(id);
	}

	/**
	 * Runs the main looper until done or the time is up: pictures load and tasks run on other
	 * threads, which hand on their results after a delay on the looper's clock.
	 */
	private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean()
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The activity that a tap on the notification opens: the last intent of its stack. */
	private static Intent tappedIntent(Notification notification) {
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}
}
