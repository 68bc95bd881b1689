/*
 * Attaches the stored user's name, social ids, user id and an email to crash reports as extra
 * data, and sets the user UUID as the crash-reporting library's user identifier.
 */
package com.solveren.walk;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.EmailUtils;

import java.util.List;

public class BugSenseHelper {

    public static void addUserInfo(Context context) {
        NoomWalkSettings settings = new NoomWalkSettings(context);
        addKeyValueIfNotNull("fullName", settings.getFullName());
        addKeyValueIfNotNull("facebookId", settings.getFacebookId());
        addKeyValueIfNotNull("googlePlusId", settings.getGooglePlusId());
        addKeyValueIfNotNull("userId", settings.getUserUuid());
        String currentEmail = settings.getSignInEmail();
        // Without a sign-in email, falls back to the first email EmailUtils returns for the
        // device; if that list is empty, the email stays null and is skipped.
        if(currentEmail == null){
            List<String> emails = EmailUtils.getUserEmails(context);
            if(emails.size() > 0){
                currentEmail = emails.get(0);
            }
        }
        addKeyValueIfNotNull("email", currentEmail);

        BugSenseHandler.setUserIdentifier(settings.getUserUuid());
    }

    /**
     * Null values are skipped, so absent profile fields are simply not attached.
     */
    private static void addKeyValueIfNotNull(String key, String value) {
        if (key != null && value != null) {
            BugSenseHandler.addCrashExtraData(key, value);
        }
    }

}
