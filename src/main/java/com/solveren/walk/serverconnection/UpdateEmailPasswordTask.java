/*
 * Sends the stored email sign-in credentials to the signed-in user's "/sip/update" endpoint when
 * settings show they have not been uploaded yet. ensureHashedPasswordIsUploaded checks the
 * settings and starts the task. On any non-null response, the task marks the upload as done and
 * stores the request's password hash.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class UpdateEmailPasswordTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private SignInRequest request;

    public UpdateEmailPasswordTask(Context context, SignInRequest signInRequest) {
        this.context = context;
        this.request = signInRequest;
    }

    public static void ensureHashedPasswordIsUploaded(Context context) {
        NoomWalkSettings settings = new NoomWalkSettings(context);
        // Runs only for email accounts, meaning a non-empty sign-in email, whose upload flag is
        // still false; otherwise no task is started.
        if (!StringUtils.isEmpty(settings.getSignInEmail()) && !settings.getHashedPasswordUploaded()) {
            SignInRequest signInRequest = SignInRequest
                    .signInWithEmail(settings.getSignInEmail(), settings.getSignInPassword(), null, null);
            UpdateEmailPasswordTask task = new UpdateEmailPasswordTask(context, signInRequest);
            task.execute();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String requestJson = request.toJson();
        // Needs a signed-in user, because getUrlForUser throws otherwise.
        String url = NoomWalkServerConnection.getUrlForUser(context) + "/sip/update";

        FlurryEvent flurryEvent = new FlurryEvent("UpdateEmailPasswordTask");
        flurryEvent.startEventTrack();
        String response = FileDownloadUtils.executeJsonRequest(url, requestJson);
        flurryEvent.stopEventTrack();

        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any non-null response counts as success, whatever its content; a null response leaves
        // the flag false, so a later call tries again.
        if (result != null) {
            NoomWalkSettings settings = new NoomWalkSettings(context);
            settings.setHashedPasswordUploaded(true);
            settings.setSignInPassword(request.getNetworkPassword());
        }
    }

}
