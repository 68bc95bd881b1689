/*
 * Picks one Google account on the device and reports its name, preferring an address on a Gmail or
 * Googlemail domain over the first account listed. A single process-wide instance keeps the
 * context it was first created with and caches the chosen account, so the account lookup repeats
 * only while no account has been found.
 */
package com.solveren.android.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.solveren.common.utils.StringUtils;

public class FullAccessAndroidAccountAccessor implements AndroidAccountAccessor {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static FullAccessAndroidAccountAccessor singletonInstance;
    private final Context appContext;

    private Account cachedGoogleAccount;

    private FullAccessAndroidAccountAccessor(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Later calls return the first instance and ignore the context passed in.
     */
    public static synchronized FullAccessAndroidAccountAccessor getInstance(Context appContext) {
        if (singletonInstance == null) {
            singletonInstance = new FullAccessAndroidAccountAccessor(appContext);
        }
        return singletonInstance;
    }

    @Override
    public String getGoogleAccountName() {
        Account account = getFirstGoogleAccountWithGmailPreferred();
        return account != null ? account.name : null;
    }

    private synchronized Account getFirstGoogleAccountWithGmailPreferred() {
        if (cachedGoogleAccount == null) {
            AccountManager accountManager = AccountManager.get(appContext);
            Account[] googleAccounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            for (Account account : googleAccounts) {
                if (account.name.toLowerCase(StringUtils.SERVER_LOCALE).contains("@gmail.") ||
                        account.name.toLowerCase(StringUtils.SERVER_LOCALE).contains("@googlemail.")) {
                    cachedGoogleAccount = account;
                    break;
                }
            }
            // With no Gmail-style account, the first account is the fallback; with no accounts at
            // all the cache stays null and the next call queries the AccountManager again.
            if (cachedGoogleAccount == null && googleAccounts.length > 0) {
                cachedGoogleAccount = googleAccounts[0];
            }
            return cachedGoogleAccount;
        } else {
            return cachedGoogleAccount;
        }
    }
}
