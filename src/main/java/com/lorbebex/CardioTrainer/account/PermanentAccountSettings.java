/*
 * Persists account state in an "AccountSettings" preference file through PreferenceFileHelper:
 * sign-in and skip flags, default and account emails, Facebook and Google Plus ids, and a
 * first-setup timestamp. Every getter reads the stored value or a fixed default (null, false or
 * -1), so instances hold no state of their own and several instances over the same context see the
 * same values. The account type is not stored; it is worked out on each read from the stored
 * Facebook id and account email.
 */
package com.lorbebex.CardioTrainer.account;

import android.content.Context;

import com.lorbebex.CardioTrainer.utils.SystemTime;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.solveren.common.utils.StringUtils;

public class PermanentAccountSettings {

    private static final String KEY_IS_SIGNED_IN_TO_ACCOUNT = "KEY_IS_SIGNED_IN_TO_ACCOUNT";
    private static final String KEY_ACCOUNT_SETUP_COMPLETE_TIMESTAMP =
            "KEY_ACCOUNT_SETUP_COMPLETE_TIMESTAMP";
    private static final String KEY_SKIPPED_ACCOUNT_SETUP = "KEY_SKIPPED_ACCOUNT_SETUP";
    private static final String KEY_DEFAULT_EMAIL = "accountName";
    private static final String KEY_ACCOUNT_EMAIL = "accountEmail";
    private static final String KEY_FB_ID = "fbId";
    private static final String KEY_GPLUS_ID = "gPlusId";

    public static enum AccountType {
        NONE,
        EMAIL_AND_PASSWORD,
        FACEBOOK
    }

    private final PreferenceFileHelper helper;

    /**
     * SETTINGS_FILE_NAME is static and is set when the class loads, so it already has its value
     * when this constructor runs, even though it is declared below it.
     */
    public PermanentAccountSettings(Context appContext) {
        helper =
                new PreferenceFileHelper(appContext, SETTINGS_FILE_NAME);
    }

    private static String SETTINGS_FILE_NAME = "AccountSettings";

    public String getDefaultEmail() {
        return helper.getString(KEY_DEFAULT_EMAIL, null);
    }

    public void setDefaultEmail(String defaultEmail) {
        helper.setString(KEY_DEFAULT_EMAIL, defaultEmail);
    }

    public String getAccountEmail() {
        return helper.getString(KEY_ACCOUNT_EMAIL, null);
    }

    public void setAccountEmail(String accountEmail) {
        helper.setString(KEY_ACCOUNT_EMAIL, accountEmail);
    }

    public String getFacebookUserId() {
        return helper.getString(KEY_FB_ID, null);
    }

    public void setFacebookUserId(String fbId) {
		helper.setString(KEY_FB_ID, fbId);
	}
    
    public void setGooglePlusUserId(String gPlusId) {
		helper.setString(KEY_GPLUS_ID, gPlusId);
	}

    /**
     * Writes only while the stored value is the -1 default, so later calls keep the first
     * completion time; recording a new time would need the key cleared first.
     */
    public void setFirstAccountSetupCompleteTimestamp() {
        if (getFirstAccountSetupCompleteTimestamp() == -1) {
            helper.setLong(KEY_ACCOUNT_SETUP_COMPLETE_TIMESTAMP,
                    new SystemTime().currentTimeMillis());
        }
    }

    /**
     * Returns the time the account setup was completed in milliseconds.
     * -1 if the account setup has never been completed.
     */
    public long getFirstAccountSetupCompleteTimestamp() {
        return helper.getLong(KEY_ACCOUNT_SETUP_COMPLETE_TIMESTAMP, -1);
    }

    public boolean isSignedInToAccount() {
        return helper.getBoolean(KEY_IS_SIGNED_IN_TO_ACCOUNT, false);
    }

    public void setSignedInToAccount(boolean isSignedInToAccount) {
        helper.setBoolean(KEY_IS_SIGNED_IN_TO_ACCOUNT, isSignedInToAccount);
    }

    public boolean getSkippedAccountSetup() {
        return helper.getBoolean(KEY_SKIPPED_ACCOUNT_SETUP, false);
    }

    public void setSkippedAccountSetup(boolean skipped) {
        helper.setBoolean(KEY_SKIPPED_ACCOUNT_SETUP, skipped);
    }

    /**
     * A non-empty Facebook id wins over an account email: with an fbId of "x" and an email both
     * stored, the result is FACEBOOK; with only an email it is EMAIL_AND_PASSWORD; with neither,
     * or both empty, it is NONE.
     */
    public AccountType getAccountTypeForUser() {
        return !StringUtils.isEmpty(getFacebookUserId())? AccountType.FACEBOOK :
               !StringUtils.isEmpty(getAccountEmail()) ? AccountType.EMAIL_AND_PASSWORD :
               AccountType.NONE;
    }

}
