/*
 * Fetches one integer from the signed-in user's "/stepsinspired" endpoint on a background thread,
 * and passes it to a listener on the UI thread. The server's "result" field is read as an int. Any
 * failure to fetch or parse leaves the value null, and in that case the listener is simply not
 * called.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestStepsInspiredTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private StepsInspiredRequestListener downloadListener;

    public RequestStepsInspiredTask(Context context, StepsInspiredRequestListener downloadListener) {
        this.context = context;
        this.downloadListener = downloadListener;
    }

    @Override
    protected Integer doInBackground(Void... param) {
        // Requires a signed-in user, because getUrlForUser throws otherwise.
        String url = NoomWalkServerConnection.getUrlForUser(context) + "/stepsinspired";
        DebugUtils.debugLog("NoomWalkServerConnection", url);

        FlurryEvent flurryEvent = new FlurryEvent("RequestStepsInspiredTask");
        flurryEvent.startEventTrack();
        String response = FileDownloadUtils.readContentFromUrl(url, null);
        flurryEvent.stopEventTrack();

        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

        // A boxed Integer, so that null can mark failure separately from a real count of 0.
        Integer stepsInspired = null;
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // getInt throws JSONException when "result" is missing or not a number, which
                // leaves the value null.
                stepsInspired = json.getInt("result");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stepsInspired;
    }

    @Override
    protected void onPostExecute(Integer stepsInspired) {
        super.onPostExecute(stepsInspired);
        // Failures are silent: no callback fires, and a null listener is allowed.
        if (stepsInspired != null && downloadListener != null) {
            downloadListener.onStepsInspiredUpdated(stepsInspired);
        }
    }

    public static interface StepsInspiredRequestListener {
        public void onStepsInspiredUpdated(int stepsInspired);
    }
}
