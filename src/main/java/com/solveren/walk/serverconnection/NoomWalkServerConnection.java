/*
 * Builds the server URLs that the request tasks use, and forwards two calls to task classes. The
 * base URL is the flag value, then the app's version code, then "/user/". The per-user URL appends
 * the signed-in user's UUID, and an exception is thrown instead when no one is signed in.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solveren.common.utils.Flag;
import com.solveren.walk.settings.NoomWalkSettings;

public class NoomWalkServerConnection {

    private Context context;

    public NoomWalkServerConnection(Context context) {
        this.context = context;
    }

    /**
     * getBaseUrl reads this flag's current value on every call, so a changed value affects every
     * later request.
     */
    public static Flag<String> BASE_DATA_SERVER_URL = Flag.<String>setValue("http://server.example/");


    /**
     * Reads the installed package's versionCode, and returns 0 if the package lookup fails.
     */
    private static int getVersion(Context context) {
        int version = 0;

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // Do nothing
        }

        return version;
    }

    public static String getBaseUrl(Context context) {
        // For version code 42, the result is the flag value followed by "42/user/".
        return BASE_DATA_SERVER_URL.value() + getVersion(context) + "/user/";
    }

    public static String getUrlForUser(Context context) {
        NoomWalkSettings settings = new NoomWalkSettings(context);
        // The exception is unchecked, so background callers are not forced to catch it and an
        // unsigned call surfaces as a runtime failure.
        if (!settings.isSignedIn()) throw new UserNotSignedInException();

        return getBaseUrl(context) + settings.getUserUuid();
    }

    @SuppressWarnings("serial")
    public static class UserNotSignedInException extends RuntimeException {
    }

    /**
     * Instance methods reuse the Context passed to the constructor.
     */
    public void updateUser(UpdateUserMetaDataRequest updateUserPreferencesRequest, UpdateUserMetaDataTask.UserUpdateListener listener) {
        UpdateUserMetaDataTask.update(context, updateUserPreferencesRequest, listener);
    }

    public void requestFriendsData(int pageNum, LoadPeopleTask.OnPeopleLoadedListener downloadListener) {
        LoadPeopleTask.loadFriendsAndOthers(context, pageNum, downloadListener);
    }
}
