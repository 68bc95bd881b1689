/*
 * Uploads the device model, OS release and product name to the signed-in user's "/device/update"
 * endpoint, once per install. A boolean in the app's preference file records a successful upload.
 * ensureDeviceIsUploaded reads that boolean and starts the task only while it is false, and
 * onPostExecute sets it after any non-null response.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call UpdateUserDeviceTask.ensureDeviceIsUploaded(context) to ensure that the current device is uploaded.
 * The task will do nothing if the device was already uploaded.
 */
public class UpdateUserDeviceTask extends AsyncTask<Void, Void, String> {
    /**
     * Stays false until an upload gets a response, so a failed attempt is retried on the next
     * ensureDeviceIsUploaded call.
     */
    private static final String KEY_UPLOADED_DEVICE = "KEY_UPLOADED_DEVICE";
    private Context context;
    private PreferenceFileHelper preferenceFileHelper;

    public UpdateUserDeviceTask(Context context) {
        this.context = context;
        // The same preference file that NoomWalkSettings exposes, so the flag lives alongside the
        // other app settings.
        this.preferenceFileHelper = NoomWalkSettings.getPreferenceFileHelper(context);
    }

    /**
     * Creates a fresh task on each call, since an AsyncTask instance can be executed only once.
     */
    public static void ensureDeviceIsUploaded(Context context) {
        new UpdateUserDeviceTask(context).ensureDeviceIsUploaded();
    }

    private void ensureDeviceIsUploaded() {
        // Defaults to false, so a fresh install uploads.
        boolean sendDeviceToServer = !preferenceFileHelper.getBoolean(KEY_UPLOADED_DEVICE, false);
        if (sendDeviceToServer) {
            this.execute();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = NoomWalkServerConnection.getUrlForUser(context) + "/device/update";
        JSONObject request = new JSONObject();
        try {
            // putOpt leaves out any of these platform values that is null.
            request.putOpt("device", Build.MODEL);
            request.putOpt("deviceVersion", Build.VERSION.RELEASE);
            request.putOpt("deviceOs", Build.PRODUCT);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Returning null skips the request and leaves the flag unset.
            return null;
        }
        DebugUtils.debugLog("NoomWalkServerConnection", request.toString());

        FlurryEvent flurryEvent = new FlurryEvent("UpdateUserDeviceTask");
        flurryEvent.startEventTrack();
        String response = FileDownloadUtils.executeJsonRequest(url, request.toString());
        flurryEvent.stopEventTrack();

        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (response != null) {
            // Any non-null response counts as success.
            preferenceFileHelper.setBoolean(KEY_UPLOADED_DEVICE, true);
        }
    }

}
