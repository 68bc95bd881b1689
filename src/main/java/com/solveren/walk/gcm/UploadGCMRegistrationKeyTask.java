/*
 * Sends this device's push registration key to the server in the background and, when a response
 * comes back, records that key in settings as uploaded.
 */
package com.solveren.walk.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class UploadGCMRegistrationKeyTask extends AsyncTask<Void, Void, String>{

    private String registrationKey;
    private Context context;

    public UploadGCMRegistrationKeyTask(Context context, String registrationKey) {
        this.context = context;
        this.registrationKey = registrationKey;
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can be executed only once.
     */
    public static void upload(Context context, String registrationKey) {
        UploadGCMRegistrationKeyTask task = new UploadGCMRegistrationKeyTask(context, registrationKey);
        task.execute();
    }

    @Override
    protected String doInBackground(Void... requests) {
        // The key is appended to the path as is, without URL encoding.
        String url = NoomWalkServerConnection.getUrlForUser(context) + "/gcm/upload/" + registrationKey;
        DebugUtils.debugLog("NoomWalkServerConnection", url);
        String response = FileDownloadUtils.executeJsonRequest(url, null);
        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Runs on the main thread. A null response counts as failure and leaves the key previously
        // stored as uploaded unchanged.
        if (response != null) {
            NoomWalkSettings settings = new NoomWalkSettings(context);
            settings.setUploadedGCMKey(registrationKey);
        }
    }
}
