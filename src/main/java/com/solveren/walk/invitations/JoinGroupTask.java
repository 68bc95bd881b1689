/*
 * Sends a join request for a group and member to the per-user server's "/group/join" endpoint on a
 * background thread. It then reports the result to a listener on the main thread. The only test of
 * success is whether the request returned a non-null response; the body is never parsed.
 */
package com.solveren.walk.invitations;

import android.app.Activity;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupTask extends AsyncTask <Void, Void, String> {
    private Activity activity;
    private String group;
    private String memberId;
    private JoinGroupListener listener;

    /**
     * Both callbacks receive the same group and memberId the task was built with.
     */
    public interface JoinGroupListener {
        public void onGroupJoined(String group, String memberId);
        public void onGroupJoinedFailed(String group, String memberId);
    }

    public JoinGroupTask(Activity activity, String group, String memberId, JoinGroupListener listener) {
        this.activity = activity;
        this.group = group;
        this.memberId = memberId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... request) {
        final String baseServer = NoomWalkServerConnection.getUrlForUser(activity);
        final String url = baseServer + "/group/join";

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("group", group);
            jsonData.put("memberId", memberId);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Blocks the worker thread; a null result here is what onPostExecute treats as failure.
        String response = FileDownloadUtils.executeJsonRequest(url, jsonData.toString());
        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // Any non-null body counts as joined, whatever it contains.
        if (response == null) {
            listener.onGroupJoinedFailed(group, memberId);
        } else {
            listener.onGroupJoined(group, memberId);
        }
    }
}
