/*
 * Downloads step statistics from the "allsteps" endpoint and delivers the parsed object to a
 * listener on the UI thread. Unlike the per-user tasks, it builds its URL from the base URL, so it
 * needs no signed-in user. A failed fetch or parse leaves the result null, and the listener is
 * then not called.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.StaticStepStatistics;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTotalStepsTask extends AsyncTask<Void, Void, StaticStepStatistics> {

    private Context context;
    private TotalStepsRequestListener downloadListener;

    public RequestTotalStepsTask(Context context, TotalStepsRequestListener downloadListener) {
        this.context = context;
        this.downloadListener = downloadListener;
    }

    @Override
    protected StaticStepStatistics doInBackground(Void... param) {
        // getBaseUrl already ends in "/user/", so the path becomes ".../<version>/user/allsteps",
        // with no UUID and no sign-in check.
        String url = NoomWalkServerConnection.getBaseUrl(context) + "allsteps";
        DebugUtils.debugLog("NoomWalkServerConnection", url);

        FlurryEvent flurryEvent = new FlurryEvent("RequestTotalStepsTask");
        flurryEvent.startEventTrack();
        String response = FileDownloadUtils.readContentFromUrl(url, null);
        flurryEvent.stopEventTrack();

        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

        StaticStepStatistics totalSteps = null;
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // Expects "result" to be a JSON object; a missing key or a value of another type
                // throws JSONException and leaves totalSteps null.
                totalSteps = StaticStepStatistics.createFromJSONObject(json.getJSONObject("result"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return totalSteps;
    }

    @Override
    protected void onPostExecute(StaticStepStatistics totalSteps) {
        super.onPostExecute(totalSteps);
        // A null listener is allowed, and a failure is not reported at all.
        if (totalSteps != null && downloadListener != null) {
            downloadListener.onTotalStepsLoaded(totalSteps);
        }
    }

    public static interface TotalStepsRequestListener {
        public void onTotalStepsLoaded(StaticStepStatistics totalSteps);
    }
}
