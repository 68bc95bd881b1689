/*
 * Hosts the home screen: a view pager with two action-bar tabs, kept in step both ways by the
 * page-change and tab listeners. onCreate sends users who are neither signed in nor anonymous to
 * the intro screen. Everyone else gets the tabs built before anything calls goToTab, because the
 * pager and action bar fields are only set in setUpActionBar. It then logs the launch, schedules
 * pedometer and upload alarms, starts server uploads and may show one-time dialogs. In debug
 * builds the options menu adds developer actions for uploading, signing out, crashing and opening
 * test screens.
 */
package com.solveren.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.Session;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.walk.login.IntroActivity;
import com.solveren.walk.notifications.ShareStepsRecordNotification;
import com.solveren.walk.reactnative.ProgramListActivity;
import com.solveren.walk.serverconnection.UpdateEmailPasswordTask;
import com.solveren.walk.serverconnection.UpdateUserDeviceTask;
import com.solveren.walk.serverconnection.UploadApkTagHelper;
import com.solveren.walk.serverconnection.UploadLocaleHelper;
import com.solveren.walk.serverconnection.UploadReferrerHelper;
import com.solveren.walk.serverconnection.UploadStepStatisticsTask;
import com.solveren.walk.serverconnection.UploadVersionCodeHelper;
import com.solveren.walk.share.ShareStepRecordActivity;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.solveren.walk.utils.ui.TabPagerAdapter;
import com.solveren.walk.utils.ui.TextUtils;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.CompatibilityUtils;
import com.lorbebex.activitymonitor.PeriodicAlarmReceiver;
import com.lorbebex.common.android.utils.ResetUtils;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends AbstractSignInActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

    /**
     * Boolean intent extra; when true the screen opens on the second tab and shows the
     * invite-success dialog.
     */
    public static final String FRIENDS_INVITED_SUCCESS = "FRIENDS_INVITED_SUCCESS";
    /**
     * String intent extra naming the notification that launched the screen; it becomes the launch
     * event's "notification" parameter.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

    private ActionBar actionBar;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        // A user who is neither signed in nor anonymous falls to the else branch, which opens the
        // intro screen and finishes this activity, so none of the setup below runs.
        if (settings.isSignedIn() || settings.isAnonymousUser()) {
            // Must come before goToTab below, because it assigns viewPager and actionBar.
            setUpActionBar();

            // Reported when no extras arrive or the extras lack NOTIFICATION_TYPE.
            String launchingNotification = "None";

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getBoolean(FRIENDS_INVITED_SUCCESS, false)) {
                    // Index 1 is the second tab added in setUpActionBar, the everyone tab.
                    goToTab(1);
                    NoomWalkDialog.getDialog(this, R.string.invites_everyone_tab_invite_success_dialog_text).show();
                }
                launchingNotification = bundle.getString(NOTIFICATION_TYPE, launchingNotification);
            }

            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("notification", launchingNotification);

            FlurryHelper.logFlurryEvent("Application Launched", eventParams);

            PeriodicAlarmReceiver.scheduleNextPedometerAlarm(this);
            UploadStepsAlarmReceiver.scheduleUploads(this);

            // Runs for anonymous users too; the uploads in the next block need a signed-in
            // account.
            UpdateEmailPasswordTask.ensureHashedPasswordIsUploaded(this);
            if (settings.isSignedIn()) {
                GCMIntentService.ensureRegistered(this);
                UpdateUserDeviceTask.ensureDeviceIsUploaded(this);
                UploadReferrerHelper.ensureReferrerIsUploaded(this);
                UploadLocaleHelper.ensureLocaleIsUploaded(this);
                UploadVersionCodeHelper.ensureVersionCodeIsUploaded(this);
                UploadApkTagHelper.ensureApkTagIsUploaded(this);
            }
            // Each helper stores its flag before showing its dialog, so each dialog appears once
            // rather than on every launch.
            showWelcomeNoomUser();
            showCompatibilityWarning();

            new RatingDialogController(this).maybeShowRatingDialog();

        } else {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every start, not only when the activity is first created.
        ActivityMonitorController.getInstance(this).logDeviceUsingHardwareStepSensors();
    }

    private void showWelcomeNoomUser() {
        if (settings.shouldWelcomeNoomUser()) {
            settings.setShouldWelcomeNoomUser(false);
            NoomWalkDialog.getDialog(this, R.string.home_welcome_noom_user_message).show();
        }
    }

    private void showCompatibilityWarning() {
        // Shown only on devices the compatibility check rejects, and only the first time, since
        // the seen flag is saved first.
        if (CompatibilityUtils.isDeviceIncompatible() && !settings.hasSeenCompatibilityWarning()) {
            settings.setHasSeenCompatibilityWarning(true);
            NoomWalkDialog.getDialog(this, R.string.home_compatibility_warning).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Release builds get only the default menu; the developer items below are added only when
        // the DEBUG flag is on.
        if (FlagOverrides.DEBUG.value() == false) {
            return super.onCreateOptionsMenu(menu);
        }

        menu.add("Upload Steps").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                UploadStepStatisticsTask.upload(HomeActivity.this);
                // Returning false leaves the item to the menu's default handling after the upload
                // starts.
                return false;
            }
        });

        // Ends every sign-in: closes any active Facebook session and drops its token, signs out of
        // Google+, clears stored settings, then shuts the app down through ResetUtils.
        menu.add("Force Resign-in").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.closeAndClearTokenInformation();
                }

                PlusClientFragment.getPlusClientFragment(HomeActivity.this).signOut();
                settings.clear();

                ResetUtils.shutDown(HomeActivity.this);

                return false;
            }
        });

        menu.add("Crash Me").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The exception escapes the click handler uncaught, so choosing this item crashes
                // the app.
                throw new RuntimeException("I am a walking Walrus.");
            }
        });

        menu.add("Show ProgramListActivity").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getApplicationContext(), ProgramListActivity.class);
                startActivity(intent);
                return false;
            }
        });

        menu.add("Show ShareStepRecordActivity").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getApplicationContext(), ShareStepRecordActivity.class);
                startActivity(intent);
                return false;
            }
        });

        menu.add("Show 'Share Step Records' notification").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ShareStepsRecordNotification.showTestNotification(getApplicationContext());
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Animates the pager to the page; onPageSelected then moves the action-bar tab to match. Valid
     * positions are 0 and 1, the two tabs added in setUpActionBar.
     */
    public void goToTab(int tabPosition) {
        viewPager.setCurrentItem(tabPosition, true);
    }

    /**
     * Stops the pager from intercepting the current touch gesture, so a child view can keep
     * horizontal drags; Android resets this when the gesture ends.
     */
    public void blockTouchEvent() {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the action-bar tab after a swipe so the tab and page show the same position.
        actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab taps drive the pager here, and onPageSelected drives the tabs, so either input keeps
        // both in step.
        int position = tab.getPosition();
        actionBar.setSelectedNavigationItem(position);
        viewPager.setCurrentItem(position);

        logFlurry(position);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private void setUpActionBar() {
        actionBar = getSupportActionBar();
        // Home icon and title are hidden so the tabs take the action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The adapter's fragment registry is what logFlurry looks up by position.
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.home_screen_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Tab order fixes the positions used elsewhere: 0 for the me tab, 1 for the everyone tab.
        actionBar.addTab(actionBar.newTab().setText(TextUtils.getTab(this, R.string.me_tab)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(TextUtils.getTab(this, R.string.everyone_tab)).setTabListener(this));
    }

    private void logFlurry(int tabPosition) {
        // The event is named by the registered fragment's simple class name. A position with no
        // registered fragment yet is logged as "MeFragment", for example tab 0 selected before the
        // pager has created its fragment.
        if (pagerAdapter.getRegisteredFragment(tabPosition) != null) {
            FlurryHelper.logFlurryEvent(this, pagerAdapter.getRegisteredFragment(tabPosition).getClass().getSimpleName());
        } else {
            FlurryHelper.logFlurryEvent(this, "MeFragment");
        }

    }

}
