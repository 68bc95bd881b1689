/*
 * Stores per-user values as typed entries in one preference file named "NoomWalk": account
 * identity, sign-in details, upload timestamps, version codes and one-time UI flags. Each
 * getter/setter pair reads or writes a single key through the shared PreferenceFileHelper. A
 * getter returns a default when its key has never been written: null for strings, 0 for numbers
 * and timestamps, and false for flags, except notifications and the rate dialog, which default to
 * true. Signed-in state is derived from the stored user UUID, and clear wipes every key at once,
 * which also ends that state.
 */
package com.solveren.walk.settings;

import android.content.Context;

import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class NoomWalkSettings {
    /**
     * Built once in the constructor; every read and write in this class goes through it.
     */
    private final PreferenceFileHelper preferenceHelper;

    /**
     * Each constant's text is the literal key written to the file; changing a value leaves data
     * stored under the old key unreachable, so existing installs would read the default instead.
     */
    private static final String KEY_EMAIL = "KEY_EMAIL";
    private static final String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_UPLOADED_HASHED_PASSWORD = "KEY_UPLOADED_HASHED_PASSWORD";
    private static final String KEY_UPLOADED_VERSION_CODE = "KEY_UPLOADED_VERSION_CODE";
    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    private static final String KEY_USER_UUID = "KEY_USER_UUID";
    private static final String KEY_IS_ANONYMOUS_USER = "KEY_IS_ANONYMOUS_USER";
    private static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
    private static final String KEY_GCM_REGISTRATION_KEY = "KEY_GCM_REGISTRATION_KEY";
    private static final String KEY_PRIVACY_MODE = "KEY_PRIVACY_MODE";
    private static final String KEY_SHOW_NOTIFICATIONS = "KEY_SHOW_NOTIFICATIONS";
    private static final String KEY_HAS_SEEN_COMPATIBILITY_WARNING = "KEY_HAS_SEEN_COMPATIBILITY_WARNING";
    private static final String KEY_SHOULD_WELCOME_NOOM_USER = "KEY_SHOULD_WELCOME_NOOM_USER";
    private static final String KEY_HAS_SEEN_EVERYONE_TAB = "KEY_HAS_SEEN_EVERYONE_TAB";
    private static final String KEY_FACEBOOK_ID = "KEY_FACEBOOK_ID";
    private static final String KEY_GOOGLE_PLUS_ID = "KEY_GOOGLE_PLUS_ID";
    private static final String KEY_FULL_NAME = "KEY_FULL_NAME";
    /**
     * The stored key text differs from the constant's name; the text, not the name, must stay
     * fixed to keep reading existing data.
     */
    private static final String KEY_SHOULD_RELOAD = "KEY_HAS_SHOULD_RELOAD";
    private static final String KEY_RATING_DIALOG_ALLOWED = "KEY_RATING_DIALOG_ALLOWED";
    private static final String KEY_RATING_DIALOG_DATE = "KEY_RATING_DIALOG_DATE";
    private static final String KEY_FACEBOOK_LAST_UPLOAD_TIME = "KEY_FACEBOOK_LAST_UPLOAD_TIME";
    private static final String KEY_GOOGLE_PLUS_LAST_UPLOAD_TIME = "KEY_GOOGLE_PLUS_LAST_UPLOAD_TIME";
    private static final String KEY_EMAIL_CONTACTS_LAST_UPLOAD_TIME = "KEY_EMAIL_CONTACTS_LAST_UPLOAD_TIME";
    private static final String KEY_DAILY_STEPS_LAST_UPLOAD_TIME = "KEY_DAILY_STEPS_LAST_UPLOAD_TIME";
    private static final String KEY_NOOM_PROMO_DISMISSED = "KEY_NOOM_PROMO_DISMISSED";

    public NoomWalkSettings(Context appContext) {
        preferenceHelper = getPreferenceFileHelper(appContext);
    }

    /**
     * Static so other code can open the same file without building a settings object; each call
     * creates a new helper on the same file name.
     */
    public static PreferenceFileHelper getPreferenceFileHelper(Context appContext) {
        return new PreferenceFileHelper(appContext, "NoomWalk");
    }

    /**
     * Removes every key, so afterwards isSignedIn returns false and every getter returns its
     * default.
     */
    public void clear() {
        preferenceHelper.clear();
    }

    /**
     * Depends solely on a stored user UUID; it is false before setUserUuid is first called with a
     * non-null value and after clear().
     */
    public boolean isSignedIn() {
        return getUserUuid() != null;
    }

    public void setFacebookId(String fid) {
        preferenceHelper.setString(KEY_FACEBOOK_ID, fid);
    }

    public String getFacebookId() {
        // Returns null when no ID has been stored; the other string getters behave the same way.
        return preferenceHelper.getString(KEY_FACEBOOK_ID, null);
    }

    public void setFullName(String fullName) {
        preferenceHelper.setString(KEY_FULL_NAME, fullName);
    }

    public String getFullName() {
        return preferenceHelper.getString(KEY_FULL_NAME, null);
    }

    public void setGooglePlusId(String googlePlusId) {
        preferenceHelper.setString(KEY_GOOGLE_PLUS_ID, googlePlusId);
    }

    public String getGooglePlusId() {
        return preferenceHelper.getString(KEY_GOOGLE_PLUS_ID, null);
    }

    public long getLastTimeUploadedGooglePlus() {
        // A result of 0 means no upload time has been recorded; the other timestamp getters use
        // the same default.
        return preferenceHelper.getLong(KEY_GOOGLE_PLUS_LAST_UPLOAD_TIME, 0);
    }

    public void setLastTimeUploadedGooglePlus(long timestamp) {
        preferenceHelper.setLong(KEY_GOOGLE_PLUS_LAST_UPLOAD_TIME, timestamp);
    }

    public long getLastTimeUploadedFacebook() {
        return preferenceHelper.getLong(KEY_FACEBOOK_LAST_UPLOAD_TIME, 0);
    }

    public void setLastTimeUploadedEmailContacts(long timestamp) {
        preferenceHelper.setLong(KEY_EMAIL_CONTACTS_LAST_UPLOAD_TIME, timestamp);
    }

    public long getLastTimeUploadedEmailContacts() {
        return preferenceHelper.getLong(KEY_EMAIL_CONTACTS_LAST_UPLOAD_TIME, 0);
    }

    public void setLastTimeUploadedFacebook(long timestamp) {
        preferenceHelper.setLong(KEY_FACEBOOK_LAST_UPLOAD_TIME, timestamp);
    }

    public void setPictureUrl(String pictureUrl) {
        preferenceHelper.setString(KEY_PICTURE_URL, pictureUrl);
    }

    public String getPictureUrl() {
        return preferenceHelper.getString(KEY_PICTURE_URL, null);
    }

    public void setSignInEmail(String email) {
        preferenceHelper.setString(KEY_EMAIL, email);
    }

    public String getSignInEmail() {
        return preferenceHelper.getString(KEY_EMAIL, null);
    }

    public void setSignInPassword(String password) {
        preferenceHelper.setString(KEY_PASSWORD, password);
    }

    public String getSignInPassword() {
        return preferenceHelper.getString(KEY_PASSWORD, null);
    }

    /**
     * Tracks whether the hashed password has been uploaded; false until set.
     */
    public void setHashedPasswordUploaded(boolean uploaded) {
        preferenceHelper.setBoolean(KEY_UPLOADED_HASHED_PASSWORD, uploaded);
    }

    public boolean getHashedPasswordUploaded() {
        return preferenceHelper.getBoolean(KEY_UPLOADED_HASHED_PASSWORD, false);
    }

    /**
     * Null is skipped rather than written, so passing null never removes a stored UUID; only
     * clear() does.
     */
    public void setUserUuid(String userUuid) {
        if (userUuid != null) {
            preferenceHelper.setString(KEY_USER_UUID, userUuid);
        }
    }

    public String getUserUuid() {
        return preferenceHelper.getString(KEY_USER_UUID, null);
    }

    public int getVersionCode() {
        // Returns 0 when no version code has been saved.
        return preferenceHelper.getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        preferenceHelper.setInt(KEY_VERSION_CODE, versionCode);
    }

    /**
     * Stored under its own key, independent of KEY_VERSION_CODE, and likewise 0 when unset.
     */
    public int getUploadedVersionCode() {
        return preferenceHelper.getInt(KEY_UPLOADED_VERSION_CODE, 0);
    }

    public void setUploadedVersionCode(int versionCode) {
        preferenceHelper.setInt(KEY_UPLOADED_VERSION_CODE, versionCode);
    }

    public void setUploadedGCMKey(String registrationKey) {
        preferenceHelper.setString(KEY_GCM_REGISTRATION_KEY, registrationKey);
    }

    public String getUploadedGCMKey() {
        return preferenceHelper.getString(KEY_GCM_REGISTRATION_KEY, null);
    }

    /////////////////////  VISIBILITY SETTINGS /////////////////////////////////////

    public boolean isInPrivateMode() {
        // Private mode is off until explicitly enabled.
        return preferenceHelper.getBoolean(KEY_PRIVACY_MODE, false);
    }

    public void setPrivateMode(boolean isInPrivateMode) {
        preferenceHelper.setBoolean(KEY_PRIVACY_MODE, isInPrivateMode);
    }

    public boolean shouldShowNotifications() {
        // Defaults to true, so notifications count as enabled until the user turns them off.
        return preferenceHelper.getBoolean(KEY_SHOW_NOTIFICATIONS, true);
    }

    public void setShouldShowNotifications(boolean shouldShowNotifications) {
        preferenceHelper.setBoolean(KEY_SHOW_NOTIFICATIONS, shouldShowNotifications);
    }

    /////////////////////  END OF VISIBILITY SETTINGS /////////////////////////////////////

    public boolean shouldWelcomeNoomUser() {
        // Returns false until explicitly set, as do the other one-time flags below.
        return preferenceHelper.getBoolean(KEY_SHOULD_WELCOME_NOOM_USER, false);
    }

    public void setShouldWelcomeNoomUser(boolean shouldWelcomeNoomUser) {
        preferenceHelper.setBoolean(KEY_SHOULD_WELCOME_NOOM_USER, shouldWelcomeNoomUser);
    }

    public boolean hasSeenCompatibilityWarning() {
        return preferenceHelper.getBoolean(KEY_HAS_SEEN_COMPATIBILITY_WARNING, false);
    }

    public void setHasSeenCompatibilityWarning(boolean hasSeenCompatibilityWarning) {
        preferenceHelper.setBoolean(KEY_HAS_SEEN_COMPATIBILITY_WARNING, hasSeenCompatibilityWarning);
    }

    public boolean hasSeenEveryoneTab() {
        return preferenceHelper.getBoolean(KEY_HAS_SEEN_EVERYONE_TAB, false);
    }

    public void setHasSeenEveryoneTab(boolean hasSeenEveryoneTab) {
        preferenceHelper.setBoolean(KEY_HAS_SEEN_EVERYONE_TAB, hasSeenEveryoneTab);
    }

    public boolean shouldReload() {
        return preferenceHelper.getBoolean(KEY_SHOULD_RELOAD, false);
    }

    public void setShouldReload(boolean shouldReload) {
        preferenceHelper.setBoolean(KEY_SHOULD_RELOAD, shouldReload);
    }

    public boolean displayingRateDialogAllowed() {
        // Also defaults to true, so the rate dialog is allowed until this is set to false.
        return preferenceHelper.getBoolean(KEY_RATING_DIALOG_ALLOWED, true);
    }

    public void setDisplayingRateDialogAllowed(boolean allowed) {
        preferenceHelper.setBoolean(KEY_RATING_DIALOG_ALLOWED, allowed);
    }

    public void setRatingDialogShowDate(long timeStamp) {
        preferenceHelper.setLong(KEY_RATING_DIALOG_DATE, timeStamp);
    }

    /**
     * Returns 0 when no show time has been recorded.
     */
    public long getRatingDialogShowDate() {
        return preferenceHelper.getLong(KEY_RATING_DIALOG_DATE, 0);
    }

    public void setLastTimeNoomPromoDismissed(long timestamp) {
        preferenceHelper.setLong(KEY_NOOM_PROMO_DISMISSED, timestamp);
    }

    public long getLastTimeNoomPromoDismissed() {
        // Returns 0 when the promo has never been dismissed.
        return preferenceHelper.getLong(KEY_NOOM_PROMO_DISMISSED, 0);
    }

    public void setAnonymousUser(boolean isAnonymous) {
        preferenceHelper.setBoolean(KEY_IS_ANONYMOUS_USER, isAnonymous);
    }

    public boolean isAnonymousUser() {
        // Defaults to false when the flag has never been written.
        return preferenceHelper.getBoolean(KEY_IS_ANONYMOUS_USER, false);
    }

    public void setLastTimeUploadedDailySteps(long timestamp) {
        preferenceHelper.setLong(KEY_DAILY_STEPS_LAST_UPLOAD_TIME, timestamp);
    }

    public long getLastTimeUploadedDailySteps() {
        // Returns 0 until a daily-steps upload time is stored.
        return preferenceHelper.getLong(KEY_DAILY_STEPS_LAST_UPLOAD_TIME, 0);
    }
}
