/*
 * Sets up app-wide services when the process starts: date-time support, debug flags, crash
 * reporting and analytics, then one-time upgrades of stored settings. If an existing activity
 * monitor database is found it is imported and the user is marked for a welcome dialog. It then
 * wires the step monitor to the widget and record notifications, dismisses pending notifications
 * and starts step uploads. Flag values set here, such as the debug flag, are read later by screens
 * like the home options menu.
 */
package com.solveren.walk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.solveren.android.common.DensityUtils;
import com.solveren.android.manager.shared.NoomManagerSettings;
import com.solveren.common.utils.Flag;
import com.solveren.walk.gcm.NewCommentNotifcationHandler;
import com.solveren.walk.gcm.NewFriendNotificationHelper;
import com.solveren.walk.gcm.NewReplyNotifcationHandler;
import com.solveren.walk.hammerhead.HammerUtils;
import com.solveren.walk.hammerhead.StepSensorManager;
import com.solveren.walk.notifications.ShareStepsRecordNotification;
import com.solveren.walk.notifications.StepsRecordNotification;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.solveren.walk.serverconnection.UploadApkTagHelper;
import com.solveren.walk.serverconnection.UploadDailyStepsTask;
import com.solveren.walk.serverconnection.UploadReferrerHelper;
import com.solveren.walk.serverconnection.UploadStepStatisticsTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.EmailUtils;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.widget.WidgetUpdater;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.sync.ActivityMonitorDbImporter;
import com.lorbebex.activitymonitor.sync.ActivityMonitorSyncException;
import com.lorbebex.common.android.utils.AndroidMarketReferrerTracker;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.SignedPackageInstalledChecker;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Map;

public class NoomWalkApplication extends MultiDexApplication {

    /**
     * A stored version code below this value makes an upgrade clear all settings.
     */
    public static Flag<Integer> FORCE_RE_SIGN_IN_VERSION_CODE = Flag.setValue(9);
    /**
     * A stored version code below this value but not below the re-sign-in code makes an upgrade
     * reset the last contact upload time to zero.
     */
    public static Flag<Integer> FORCE_FULL_CONTACT_UPLOAD = Flag.setValue(22);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before onCreate, so classes outside the main dex can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidThreeTen.init(this);
        maybeUpdateLocalFlags();
        DensityUtils.initialize(getApplicationContext());
        FlagOverrides.loadFlagOverridesForTesting();
        initializeCrashlytics();

        FlurryHelper.initialize(this);
        FlurryHelper.startFlurrySession(this);

        try {
            NoomWalkSettings settings = new NoomWalkSettings(this);
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);

            // Example: stored 15 and installed 30 runs upgradeVersion(15, 30); stored 30 and
            // installed 30 runs nothing. The new code is saved afterwards, so each upgrade runs
            // once.
            if (settings.getVersionCode() < packageInfo.versionCode) {
                upgradeVersion(settings.getVersionCode(), packageInfo.versionCode);
            }

            settings.setVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do here, this can never happen
        }

        // Stays false when the import throws, so a failed copy never triggers the welcome dialog.
        boolean dbWasImported = false;

        try {
            dbWasImported = ActivityMonitorDbImporter.importDbFileFromNoom(this);
        } catch (ActivityMonitorSyncException e) {
            // A failed copy is reported with the source and target file lengths, and startup
            // carries on without the imported data.
            Crashlytics.logException(new IllegalStateException("Failed copying the existing activity monitor database from NWLC. Source: " + e.getSourceFileLength() + ", target: " + e.getTargetFileLength(), e));
        }

        if (dbWasImported) {
            NoomWalkSettings settings = new NoomWalkSettings(this);
            // HomeActivity shows the welcome dialog on its next launch and clears this flag.
            settings.setShouldWelcomeNoomUser(true);
        }

        HammerUtils.maybeIntegrateHardwarePedometerOrStepSimulator(this);
        // The analytics logger forwards each monitor event to Flurry under the same key and
        // parameters.
        ActivityMonitorController controller = ActivityMonitorController.getInstance(this, new ActivityMonitorController.AnalyticsLogger() {
            @Override
            public void logEvent(String key, Map<String, String> parameters) {
                FlurryHelper.logFlurryEvent(key, parameters);
            }
        });
        controller.addAccelerometerListener(new WidgetUpdater(this));
        controller.addOnNewRecordListener(new StepsRecordNotification(this));
        controller.addOnNewRecordListener(new ShareStepsRecordNotification(this));

        // Every app start dismisses these five notification types.
        StepsRecordNotification.dismissNotification(this);
        ShareStepsRecordNotification.dismissNotification(this);
        NewCommentNotifcationHandler.dismissNotification(this);
        NewFriendNotificationHelper.dismissNotification(this);
        NewReplyNotifcationHandler.dismissNotification(this);

        UploadStepStatisticsTask.upload(this);
        UploadDailyStepsTask.upload(this);

        registerPlayReferrerTracker();
    }

    @Override
    public void onTerminate() {
        // Releases the step sensor registration; Android calls onTerminate only in emulated
        // environments, not on real devices.
        StepSensorManager.getInstance(this).unregister();
        super.onTerminate();
    }

    protected void upgradeVersion(int oldVersionCode, int currentVersionCode) {
        // The branches are exclusive. With the values 9 and 22, an old code of 5 clears settings
        // only, 15 resets the contact upload time to 0, and 25 changes nothing.
        if (oldVersionCode < FORCE_RE_SIGN_IN_VERSION_CODE.value()) {
            NoomWalkSettings settings = new NoomWalkSettings(this);
            settings.clear();

        } else if (oldVersionCode < FORCE_FULL_CONTACT_UPLOAD.value()) {
            NoomWalkSettings settings = new NoomWalkSettings(this.getApplicationContext());
            settings.setLastTimeUploadedEmailContacts(0L);
        }
    }

    private void maybeUpdateLocalFlags() {
        // Reads DEBUG before the manager package can override it, so this warning reflects the
        // built-in value; the APK tag check below reads the possibly overridden one.
        if (FlagOverrides.DEBUG.value()) {
            Toast.makeText(this, "WARNING: Don't launch this. It is a debug version.", Toast.LENGTH_LONG).show();
        }

        // Overrides apply only when the checker finds the manager package and its settings can be
        // read; a null result keeps the built-in flags.
        if (SignedPackageInstalledChecker.checkForPackage(this, "com.solveren.android.manager")) {
            NoomManagerSettings noomManagerSettings = NoomManagerSettings.createFromOtherPackage(this);
            if (noomManagerSettings != null) {

                FlagOverrides.DEBUG = Flag.setValue(noomManagerSettings.isDebugModeEnabled());
                DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED = Flag.setValue(noomManagerSettings.isDebugOutputEnabled());
                DebugUtils.FLAG_DEBUG_VERBOSITY_LEVEL = Flag.setValue(noomManagerSettings.getDebugVerbosityLevel());

                if(noomManagerSettings.shouldConnectToMark()) {
                    // Points the server base URL at a test server for this process and tells the
                    // user with a toast.
                    NoomWalkServerConnection.BASE_DATA_SERVER_URL = Flag.setValue("http://test-server.example/");
                    Toast.makeText(this, "Debug: Conecting to test server on test-server", Toast.LENGTH_LONG).show();
                }
            }
        }

        if (FlagOverrides.DEBUG.value()) {
            UploadApkTagHelper.APK_TAG = Flag.setValue("debug");
        }
    }

    private void registerPlayReferrerTracker() {
        // Each install referrer broadcast that carries a referrer string is stored through
        // UploadReferrerHelper; HomeActivity later makes sure it is uploaded for signed-in users.
        AndroidMarketReferrerTracker.registerListener(new AndroidMarketReferrerTracker.OnBroadcastReceivedListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String referrerString = AndroidMarketReferrerTracker.getMarketReferrerStringFromIntent(intent);
                if (referrerString != null) {
                    UploadReferrerHelper.setReferrerString(context, referrerString);
                }
            }
        });
    }

    private void initializeCrashlytics() {
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlyticsKit);
        NoomWalkSettings settings = new NoomWalkSettings(this);
        String email = settings.getSignInEmail();

        // With no stored sign-in email, falls back to the first address from EmailUtils; if that
        // list is empty the email stays null.
        if (email == null) {
            List<String> emails = EmailUtils.getUserEmails(this);
            if (emails.size() > 0) {
                email = emails.get(0);
            }
        }

        Crashlytics.setUserEmail(email);
        // Tags crash reports with the stored user id and profile identifiers.
        Crashlytics.setUserIdentifier(settings.getUserUuid());
        Crashlytics.setString("fullName", settings.getFullName());
        Crashlytics.setString("facebookId", settings.getFacebookId());
        Crashlytics.setString("googlePlusId", settings.getGooglePlusId());
    }

}
