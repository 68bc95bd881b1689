/*
 * Fetches update-announcement dialogs from a content server at most about once a day. It keeps the
 * raw JSON, the fetch time and the ids of dialogs already shown in the application's preference
 * file, then picks which dialog, if any, to show. Most public methods reload the message list and
 * shown ids from preferences first, so instances sharing that file see each other's writes. A
 * dialog qualifies when the installed app version is below its target version and its start date
 * has passed. Required dialogs win; otherwise only the newest qualifying one is offered, and only
 * once.
 */
package com.solveren.android.common.updatemessage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.common.api.ApiClient;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.VersionStringUtils;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UpdateMessageManager {

    private static final String LAST_FETCH_TIME_CACHE_KEY = "UpdateMessagesLastFetchTime";
    private static final String MESSAGES_JSON_CACHE_KEY = "UpdateMessagesJson";
    private static final String MESSAGES_SHOWN_CACHE_KEY = "UpdateMessagesShown";

    private Context appContext;
    private ApiClient apiClient;
    PreferenceFileHelper preferenceHelper;

    private ArrayList<UpdateDialog> messages;
    private HashSet<String> messageIdsShown;

    /**
     * Sorts by start date, newest first, by comparing the second argument against the first.
     */
    private static Comparator<UpdateDialog> messageDescendingDateComparator = new Comparator<UpdateDialog>() {
        @Override
        public int compare(UpdateDialog message1, UpdateDialog message2) {
            return message2.getStartDate().compareTo(message1.getStartDate());
        }
    };

    public UpdateMessageManager(Context appContext, ApiClient apiClient) {
        this.appContext = appContext;
        this.apiClient = apiClient;

        preferenceHelper = new PreferenceFileHelper(appContext, ApplicationPreferences.getApplicationPrefsName());
        // Starts from whatever was cached, so getDialogToShow works before any fetch completes.
        loadFromCache();
    }

    public void maybeFetchMessagesInBackground(String domain, String appName) {
        Calendar lastFetchTime = preferenceHelper.getCalendar(LAST_FETCH_TIME_CACHE_KEY, null);
        Calendar now = Calendar.getInstance();
        // Skips the request when the stored fetch time is less than one day old per DateUtils;
        // with no stored time the fetch always goes ahead.
        if (lastFetchTime != null && DateUtils.getDayDifference(lastFetchTime, now) < 1) {
            return;
        }

        apiClient.asyncGet(getFetchUrl(domain, appName), new CallbackAdapter() {
            @Override
            protected void onSuccess(String response) {
                afterFetching(response);
            }
        });
        // The time is recorded when the request is issued, not when it succeeds, so a failed
        // request still postpones the next attempt by a day.
        preferenceHelper.setCalendar(LAST_FETCH_TIME_CACHE_KEY, now);
    }

    public void afterFetching(String messageJson) {
        cacheMessagesJson(messageJson);
        // Invalid JSON is not cached and parses to an empty list, which replaces the in-memory
        // messages.
        messages = getMessagesFromJson(messageJson);
        prefetchImages();
    }

    public UpdateDialog getDialogToShow() {
        ArrayList<UpdateDialog> applicableMessages = new ArrayList<>();
        loadFromCache(); // make sure that things like messageIdsShown are up to date

        String appVersion;
        try {
            appVersion = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Calendar now = Calendar.getInstance();
        for (UpdateDialog message : messages)
        {
            // Keeps dialogs aimed at a newer version than the installed one whose start has
            // passed; app 1.2 with a dialog for 1.3 qualifies, app 1.3 with the same dialog does
            // not.
            if (!VersionStringUtils.isVersionGreaterOrEqual(appVersion, message.getUpdateVersion(), true)
                    && now.compareTo(message.getStartDate()) >= 0) {
                applicableMessages.add(message);
            }
        }

        if (applicableMessages.size() == 0) {
            return null;
        }

        Collections.sort(applicableMessages, messageDescendingDateComparator);

        // If there is a message with isRequired, consider only those messages since the actual date makes no difference then
        for (UpdateDialog message : applicableMessages) {
            if (message.getIsRequired()) {
                return message; // Will show this one even if it was shown before, since it must be shown every time
            }
        }

        // If dialogs that started 5 and 2 days ago both qualify and the 2-day one was already
        // shown, the result is null; there is no fallback to the older one.
        UpdateDialog messageToShow = applicableMessages.get(0);
        if (isMessageShown(messageToShow)) {
            return null;
        }

        return messageToShow;
    }

    public void markMessageAsShown(UpdateDialog message) {
        loadFromCache(); // make sure we're not overwriting messages that were just added

        messageIdsShown.add(message.getMessageId());
        // The whole set is written back, so reloading first keeps ids that another instance
        // recorded since the last load.
        preferenceHelper.setStringSet(MESSAGES_SHOWN_CACHE_KEY, messageIdsShown);
    }

    public boolean isMessageShown(UpdateDialog message) {
        loadFromCache(); // make sure we don't use a cached value
        return messageIdsShown.contains(message.getMessageId());
    }

    /**
     * Works without an instance; an existing instance keeps its in-memory lists until its next
     * reload.
     */
    public static void clearCache(Context context) {
        PreferenceFileHelper preferenceHelper =
                new PreferenceFileHelper(context, ApplicationPreferences.getApplicationPrefsName());
        preferenceHelper.removeKey(MESSAGES_JSON_CACHE_KEY);
        preferenceHelper.removeKey(MESSAGES_SHOWN_CACHE_KEY);
        preferenceHelper.removeKey(LAST_FETCH_TIME_CACHE_KEY);
    }

    private void cacheMessagesJson(String jsonString) {
        if (isValidJson(jsonString)) {
            preferenceHelper.setString(MESSAGES_JSON_CACHE_KEY, jsonString);
        }
    }

    private void loadFromCache() {
        // The empty default makes getMessagesFromJson return an empty list.
        String jsonString = preferenceHelper.getString(MESSAGES_JSON_CACHE_KEY, "");
        messages = getMessagesFromJson(jsonString);

        Set<String> idSet = preferenceHelper.getStringSet(MESSAGES_SHOWN_CACHE_KEY, new HashSet<String>());
        messageIdsShown = new HashSet<>(idSet);
    }

    private ArrayList<UpdateDialog> getMessagesFromJson(String jsonString) {
        ArrayList<UpdateDialog> result = new ArrayList<>();
        if (StringUtils.isEmpty(jsonString) || !isValidJson(jsonString)) {
            return result;
        }

        UpdateMessagesContainer messagesContainer = JsonUtils.fromJson(jsonString, UpdateMessagesContainer.class);
        // Dialogs are used only when the container reports an update as available.
        if (messagesContainer.isUpdateAvailable() && messagesContainer.dialogs != null) {
            result.addAll(messagesContainer.getDialogs());
        }
        return result;
    }

    private boolean isValidJson(String jsonString) {
        try {
            JsonUtils.fromJson(jsonString, UpdateMessagesContainer.class);
            return true;
        }
        catch (Throwable throwable) {
            return false;
        }
    }

    private void prefetchImages() {
        for (UpdateDialog message : messages) {
            if (message.hasImageUrl()) {
                // fetch() loads the image into Picasso's cache without a target, so it is ready
                // when the dialog is shown.
                PicassoImageLoader.getPicasso(appContext).load(message.getImageUrl()).fetch();
            }
        }
    }

    private String getFetchUrl(String baseContentServerUrl, String appName) {
        String appVersion;
        try {
            appVersion = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Unlike getDialogToShow, which returns null on the same failure, building the URL
            // throws.
            throw new RuntimeException(e);
        }

        String language = Locale.getDefault().getLanguage();
        String osVersion = Build.VERSION.RELEASE;

        // Base "B", app "notes", version "1.2", language "en" and OS "9" give
        // "B/updates/android/notes/1.2/?language=en&osversion=9"; the parts are inserted without
        // URL encoding.
        String result = String.format("%s/updates/android/%s/%s/?language=%s&osversion=%s",
                baseContentServerUrl, appName, appVersion, language, osVersion);

        return result;
    }
}
