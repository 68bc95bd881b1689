/*
 * Drives HomeActivity under Robolectric through the intro, its two tabs, its start-up dialogs and
 * its debug menu. Where a test needs state that is read at process start, it restarts the app's
 * Application by calling onCreate. Each test builds the activity with startHome, which runs the
 * whole lifecycle, and then checks the intents the shadow recorded, the views or the settings.
 * Background work is awaited with waitFor and waitForDialog, which idle the main looper until a
 * condition holds. The DEBUG flag is set back to false after each test because the debug-menu test
 * turns it on.
 */
package com.solveren.walk;

import static com.solveren.walk.SocialTestSupport.addUser;
import static com.solveren.walk.SocialTestSupport.signIn;
import static com.solveren.walk.SocialTestSupport.waitFor;
import static com.solveren.walk.SocialTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.activitymonitor.IrregularStepFilter;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;
import com.solveren.common.utils.Flag;
import com.solveren.walk.invitations.InviteActivity;
import com.solveren.walk.login.IntroActivity;
import com.solveren.walk.reactnative.ProgramListActivity;
import com.solveren.walk.server.WalkServer;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.share.ShareStepRecordActivity;
import com.solveren.walk.utils.ui.TabPagerAdapter;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start through the app's own Application class, and the home screen's tabs, dialogs and
 * debug menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends WithServer {

	/**
	 * JUnit makes a new test instance for each test method, so both fields are built anew each
	 * time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NoomWalkSettings settings = new NoomWalkSettings(app);

	@Before
	public void setUp() throws Exception {
		// Runs before every test so the step count service is bound before any test builds
		// HomeActivity.
		CoreTestSupport.bindStepCountService();
	}

	@After
	public void tearDown() {
		// The debug-menu test sets this static flag to true, and it would otherwise outlive that
		// test and fill the menu in later ones.
		FlagOverrides.DEBUG = Flag.setValue(false);
	}

	/**
	 * setup() runs create, start, resume and the visible step in order, so the returned activity
	 * already has its tabs and fragments; a null intent is a plain launch.
	 */
	private HomeActivity startHome(Intent intent) {
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	@Test
	public void aNewUserGetsTheIntroAndStartingAnonymouslyOpensHomeWithBothTabsInStep() {
		// With no stored user, HomeActivity finishes at once and starts IntroActivity instead; the
		// intent is read from the shadow's queue of started activities.
		HomeActivity first = startHome(null);
		assertTrue(first.isFinishing());
		Intent intro = shadowOf(first).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

		IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
		// Clicking the intro button marks the user anonymous and starts HomeActivity; that
		// recorded intent is passed to the next build so home gets exactly what the intro sent.
		introActivity.findViewById(R.id.intro_button).performClick();
		assertTrue(settings.isAnonymousUser());
		Intent home = shadowOf(introActivity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		HomeActivity homeActivity = startHome(home);
		assertFalse(homeActivity.isFinishing());
		ActionBar actionBar = homeActivity.getSupportActionBar();
		ViewPager pager = (ViewPager) homeActivity.findViewById(R.id.home_screen_pager);
		TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
		// Tab 0 is the Me tab and tab 1 the Everyone tab; the settings flag records whether the
		// Everyone tab was ever shown, and it starts false.
		assertEquals(2, actionBar.getTabCount());
		assertTrue(adapter.getRegisteredFragment(0) instanceof MeFragment);
		assertTrue(adapter.getRegisteredFragment(1) instanceof EveryoneFragment);
		assertFalse(settings.hasSeenEveryoneTab());

		// Selecting the action bar tab moves the pager, and moving the pager back selects the tab,
		// so the two stay in step both ways; showing tab 1 sets the flag.
		actionBar.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(settings.hasSeenEveryoneTab());
		pager.setCurrentItem(0);
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		// Anonymous users are asked to sign up instead, and have nobody to invite.
		TextView empty = (TextView) ((EveryoneFragment) adapter.getRegisteredFragment(1)).getListView().getEmptyView();
		assertEquals(app.getString(R.string.everyone_not_signed_in), empty.getText().toString());
		// A RoboMenu collects items without a real menu, so its size counts exactly what the
		// fragment added; zero here means no invite item.
		Menu menu = new RoboMenu(homeActivity);
		adapter.getRegisteredFragment(1).onCreateOptionsMenu(menu, null);
		assertEquals(0, menu.size());
	}

	@Test
	public void theEveryoneTabListsThePeopleOfTheServerAndOpensAPersonsPage() throws Exception {
		// Signs in through the app's own SignInTask, so the session is stored the way the sign-in
		// screens store it.
		signIn(app, SignInRequest.signInWithEmail("ann@example.com", "secret1", "Ann Lee", null));
		// This user exists only on the server; the stats JSON gives the step count and the time
		// that the Everyone row reads.
		WalkServer.User bob = addUser(server, "Bob Stone");
		bob.stats = new JSONObject().put("today", 4321).put("time", System.currentTimeMillis());

		HomeActivity home = startHome(null);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_screen_pager);
		EveryoneFragment everyone = (EveryoneFragment) ((TabPagerAdapter) pager.getAdapter()).getRegisteredFragment(1);
		ListView list = everyone.getListView();
		// The list fills from a background request, so the test waits until the adapter holds one
		// row; the signed-in user is not among them.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Robolectric runs no layout pass on its own, so measure and layout are needed to create
		// the child rows that getChildAt reads.
		list.measure(0, 0);
		list.layout(0, 0, 720, 1280);
		// The row shortens the name to the first name plus the surname's initial and a dot, as the
		// expected text shows.
		assertEquals("Bob S.", ((TextView) list.getChildAt(0).findViewById(R.id.everyone_row_name)).getText().toString());
		assertEquals("4321 steps today", ((TextView) list.getChildAt(0).findViewById(R.id.everyone_row_steps)).getText().toString());

		// Clicking the row opens UserDetailsActivity with that user's server uuid as
		// extra_user_id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(bob.uuid, details.getStringExtra("extra_user_id"));

		Menu menu = new RoboMenu(home);
		// Once signed in, the fragment adds a menu item, and the first one starts InviteActivity.
		everyone.onCreateOptionsMenu(menu, null);
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals(InviteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeWelcomesAnImportOnceAndConfirmsSentInvitesOnTheEveryoneTab() throws Exception {
		// The companion app's step history is taken over at the next start of the process.
		ActivityMonitorController.getInstance(app).manuallyUpdateStepCount(2345);
		ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(app)).flush();
		CoreTestSupport.resetSingletons();
		// Installs a package under the companion name with its own data directory beside this
		// app's, so createPackageContext resolves that package's database path inside it.
		PackageInfo companion = new PackageInfo();
		companion.applicationInfo = new ApplicationInfo();
		companion.packageName = companion.applicationInfo.packageName = "com.lorbebex.noom";
		companion.applicationInfo.dataDir = app.getCacheDir().getParent() + "-companion";
		shadowOf(app.getPackageManager()).installPackage(companion);
		File theirs = app.createPackageContext(companion.packageName, 0).getDatabasePath(ActivityMonitorDatabase.DATABASE_NAME);
		theirs.getParentFile().mkdirs();
		// Moving this app's database into the companion's directory leaves this app with no
		// history, so the 2345 steps read after onCreate can only come from the import.
		assertTrue(app.getDatabasePath(ActivityMonitorDatabase.DATABASE_NAME).renameTo(theirs));
		app.onCreate();
		assertEquals(2345, ActivityMonitorController.getInstance(app).getStepCount());

		settings.setAnonymousUser(true);
		startHome(null);
		// The first home start after an import shows the welcome dialog and clears the flag, so
		// later starts don't show it again.
		waitForDialog(app.getString(R.string.home_welcome_noom_user_message));
		assertFalse(settings.shouldWelcomeNoomUser());

		// The FRIENDS_INVITED_SUCCESS extra makes home confirm the sent invitations with a dialog
		// and open on page 1, the Everyone tab.
		HomeActivity home = startHome(new Intent(app, HomeActivity.class).putExtra(HomeActivity.FRIENDS_INVITED_SUCCESS, true));
		waitForDialog(app.getString(R.string.invites_everyone_tab_invite_success_dialog_text));
		assertEquals(1, ((ViewPager) home.findViewById(R.id.home_screen_pager)).getCurrentItem());
	}

	@Test
	public void theMeTabsTodayCardFollowsAWalkThroughItsConfirmation() throws Exception {
		settings.setAnonymousUser(true);
		HomeActivity home = startHome(null);
		ActivityMonitorController controller = ActivityMonitorController.getInstance(app);
		TextView today = (TextView) home.findViewById(R.id.statistics_stats_flipper).findViewById(R.id.step_card_count);
		long time = System.currentTimeMillis();
		// Each round feeds the controller through CoreTestSupport.feed, which returns the time to
		// continue from, then sleeps and idles the main looper so the card's update has run.
		for (int second = 0; second < 4; second++) {
			time = CoreTestSupport.feed(controller, time, 1, true);
			Thread.sleep(250);
			ShadowLooper.idleMainLooper();
			// The card shows the confirmed count plus the steps the irregular-step filter still
			// holds unconfirmed, so it must match this sum in every round and not the confirmed
			// count alone.
			int steps = controller.getStepCount() + controller.getIrregularStepFilter().getUnconfirmedSteps();
			assertEquals(String.valueOf(steps), today.getText().toString());
		}
		assertEquals(IrregularStepFilter.Mode.COUNTING, controller.getDetectionMode());
	}

	@Test
	public void aDeviceWhoseAccelerometerStopsWithTheScreenIsWarnedOnce() throws Exception {
		// found by an earlier run, and read at the next start of the process
		new ActivityMonitorSettings(app).setAccelerometerWorksWithScreenOff(false);
		// The setting is read only at process start, so singletons are dropped and onCreate run
		// again before home is built.
		CoreTestSupport.resetSingletons();
		app.onCreate();
		settings.setAnonymousUser(true);
		startHome(null);
		waitForDialog(app.getString(R.string.home_compatibility_warning));
		ShadowDialog.getLatestDialog().dismiss();

		// A second start shows no new dialog: the latest dialog is still the one dismissed above,
		// so it is not showing.
		startHome(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theDebugMenuShowsOnlyInDebugAndOpensTheShareAndReactScreens() {
		settings.setAnonymousUser(true);
		HomeActivity home = startHome(null);
		Menu menu = new RoboMenu(home);
		// Without DEBUG the options menu gets no items.
		home.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());

		// The same menu is reused; it was empty, so the six items added now start at index 0.
		FlagOverrides.DEBUG = Flag.setValue(true);
		home.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		((RoboMenuItem) menu.getItem(3)).click();
		assertEquals(ProgramListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		((RoboMenuItem) menu.getItem(4)).click();
		assertEquals(ShareStepRecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		((RoboMenuItem) menu.getItem(5)).click();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent is unwrapped through its shadow to the saved intent,
		// which targets the share screen with launchMethod NOTIFICATION.
		Intent share = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ShareStepRecordActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("NOTIFICATION", share.getStringExtra("launchMethod"));
	}
}
