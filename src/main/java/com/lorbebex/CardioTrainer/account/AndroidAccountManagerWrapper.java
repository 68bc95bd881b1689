package com.lorbebex.CardioTrainer.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * This singleton class is used to retrieve Google account and cache it.
 */
public class AndroidAccountManagerWrapper {
    private final static String GOOGLE_ACCOUNT_TYPE = "com.google";

    protected static class UserCredentials {
        /** Google account address. E.g., [name]@gmail.com */
        public String email;
    }

    private Account cachedGoogleAccount;
    private PermanentAccountSettings settings;

    /** Singleton constructor. */
    private AndroidAccountManagerWrapper(Context context) {
        // This context is held for the life of the process.
        this.appContext = context;
        this.settings = new PermanentAccountSettings(context);
    }

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public synchronized static AndroidAccountManagerWrapper getInstance(Context context) {
        // Only the first caller's context is used. Contexts passed on later calls are ignored.
        if (null == singletonInstance) {
            singletonInstance = new AndroidAccountManagerWrapper(context);
        }
        return singletonInstance;
    }

    /**
     * The context used by the singleton to access the account manager.
     */
    private final Context appContext;

    /**
     * The singleton instance.
     */
    private static AndroidAccountManagerWrapper singletonInstance = null;

    /** Gets the name of the primary google account associated with this device. */
    public String getGoogleAccountName() {
        Account googleAccount = getFirstGoogleAccountWithGmailPreferred();
        if (googleAccount != null) {
            return googleAccount.name;
        }
        return null;
    }

    /**
     * Gets a google account from the system. If there are multiple accounts, returns a gmail
     * account if available. Otherwise, returns the first account.
     */
    private Account getFirstGoogleAccountWithGmailPreferred() {
        synchronized (this) {
            // After the first match the account is cached, so accounts added or removed later are
            // not seen. While no account exists, the cache stays null and the lookup repeats on
            // every call.
            if (null == cachedGoogleAccount) {
                AccountManager accountManager = AccountManager.get(appContext);
                Account[] googleAccounts =
                        accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

                // Find a GMail account, if there is one.
                // Only addresses containing "@gmail." or "@googlemail." are recognized as such.
                for (Account account : googleAccounts) {
                    if (account.name.toLowerCase().contains("@gmail.") ||
                        account.name.toLowerCase().contains("@googlemail.")) {
                        cachedGoogleAccount = account;
                        break;
                    }
                }
                // Otherwise, return the first account that we found.
                if (null == cachedGoogleAccount && googleAccounts.length > 0) {
                    cachedGoogleAccount = googleAccounts[0];
                }
            }

            return cachedGoogleAccount;
        }
    }

    /**
     * Retrieve and persist information about user authenticated with Google.
     *
     * @return The user credentials; the email is null if no Google account was found.
     */
    public UserCredentials getAndSaveUserCredentials() {
        synchronized (this) {
            UserCredentials result = new UserCredentials();
            // This takes the same lock again, which works because Java monitors are reentrant. The
            // email may be null and is saved as it is.
            result.email = getGoogleAccountName();

            // Save the email through the permanent settings.
            settings.setDefaultEmail(result.email);
            return result;
        }
    }
}
