/*
 * Checks what NoomWalkApplication.onCreate does at each start. The stored version code chooses the
 * upgrade steps, and a manager app's debug settings are taken over only when its signature matches
 * this app's. onCreate is called directly on the Robolectric application, once per simulated
 * start, after the test has written the settings it should read. tearDown puts back every static
 * flag the manager can turn on and drops singletons, since those flags outlive the test.
 */
package com.solveren.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.lorbebex.activitymonitor.CoreTestSupport;
import com.lorbebex.common.android.utils.DebugUtils;
import com.solveren.android.manager.shared.NoomManagerSettings;
import com.solveren.common.utils.Flag;
import com.solveren.walk.serverconnection.UploadApkTagHelper;
import com.solveren.walk.settings.NoomWalkSettings;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NoomWalkApplicationTest {

	/**
	 * The package the manager app is installed under; its shared preferences are written through a
	 * package context of this name.
	 */
	private static final String MANAGER = "com.solveren.android.manager";

	private NoomWalkApplication app;
	private NoomWalkSettings settings;

	@Before
	public void setUp() {
		app = (NoomWalkApplication) RuntimeEnvironment.getApplication();
		settings = new NoomWalkSettings(app);
	}

	@After
	public void tearDown() throws Exception {
		FlagOverrides.DEBUG = Flag.setValue(false);
		DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED = Flag.setValue(false);
		DebugUtils.FLAG_DEBUG_VERBOSITY_LEVEL = Flag.setValue(0);
		UploadApkTagHelper.APK_TAG = Flag.setValue(null);
		CoreTestSupport.resetSingletons();
	}

	@Test
	public void aStartAfterAnUpgradeFromBeforeVersion9ForgetsTheUserAndFromBefore22ResetsTheContactsUpload() throws Exception {
		// From version 15, which is at least 9 but below 22, the user is kept and the contacts
		// upload time is reset to 0; the stored version becomes 30 after the start.
		settings.setAnonymousUser(true);
		settings.setLastTimeUploadedEmailContacts(1234L);
		settings.setVersionCode(15);
		app.onCreate();
		assertTrue(settings.isAnonymousUser());
		assertEquals(0L, settings.getLastTimeUploadedEmailContacts());
		assertEquals(30, settings.getVersionCode());

		// At version 30, a second start changes nothing, so the upload time written in between
		// stays 1234.
		settings.setLastTimeUploadedEmailContacts(1234L);
		app.onCreate();
		assertEquals(1234L, settings.getLastTimeUploadedEmailContacts());

		// From version 5, below 9, the anonymous user is forgotten as well.
		settings.setVersionCode(5);
		app.onCreate();
		assertFalse(settings.isAnonymousUser());
		assertEquals(30, settings.getVersionCode());
	}

	@Test
	public void theManagerAppSignedLikeThisAppTurnsOnDebugAndOneSignedOtherwiseDoesNot() throws Exception {
		// The signature 0a0b differs from this app's 0c0d, so the manager's debug preferences are
		// ignored and DEBUG stays false.
		install("0a0b");
		Context manager = app.createPackageContext(MANAGER, 0);
		manager.getSharedPreferences(NoomManagerSettings.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(NoomManagerSettings.KEY_DEBUG_MODE_ENABLED, true)
				.putBoolean(NoomManagerSettings.KEY_DEBUG_OUTPUT_ENABLED, true)
				.putInt(NoomManagerSettings.KEY_DEBUG_VERBOSITY_LEVEL, Log.VERBOSE).commit();
		app.onCreate();
		assertFalse(FlagOverrides.DEBUG.value());

		// Reinstalling with 0c0d matches this app, so onCreate copies debug mode, debug output,
		// verbosity and the "debug" APK tag from the manager's preferences.
		install("0c0d");
		app.onCreate();
		assertTrue(FlagOverrides.DEBUG.value());
		assertTrue(DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value());
		assertEquals(Log.VERBOSE, (int) DebugUtils.FLAG_DEBUG_VERBOSITY_LEVEL.value());
		assertEquals("debug", UploadApkTagHelper.APK_TAG.value());
	}

	/** Installs the manager app signed with the given signature; this app is signed with 0c0d. */
	private void install(String signature) {
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		// This app's own signature is set on every install, so the comparison always has 0c0d on
		// this side.
		packageManager.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0c0d") };
		PackageInfo managerInfo = new PackageInfo();
		managerInfo.packageName = MANAGER;
		managerInfo.signatures = new Signature[] { new Signature(signature) };
		managerInfo.applicationInfo = new ApplicationInfo();
		managerInfo.applicationInfo.packageName = MANAGER;
		// The dataDir sits beside this app's data directory, which gives the manager a preferences
		// file of its own.
		managerInfo.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), MANAGER).getPath();
		packageManager.installPackage(managerInfo);
	}
}
