/*
 * Signs the user in on the server and saves the resulting account in settings. The background step
 * adds the device's email addresses to the request, posts its JSON to the base URL plus the
 * method's endpoint, and returns the raw response. The UI-thread step parses that response, saves
 * the UUID and the credentials for the method used, and reports either success or a localized
 * failure message.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.EmailUtils;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private SignInListener signInListener;
    private SignInRequest signInRequest;

    public SignInTask(Context context, SignInRequest request, SignInListener signInListener) {
        this.context = context;
        this.signInListener = signInListener;
        this.signInRequest = request;
    }

    @Override
    protected String doInBackground(Void... request) {
        // Runs on the background thread and changes the shared request object in place, before
        // toJson hashes the collected addresses.
        List<String> emails = EmailUtils.getUserEmails(context);
        signInRequest.addEmails(emails);

        String requestJson = signInRequest.toJson();

        // Uses the base URL because there is no UUID yet; for example, email sign-in posts to
        // ".../user/signIn/email".
        String url = NoomWalkServerConnection.getBaseUrl(context) + signInRequest.getSignInMethod().getApiName();

        FlurryEvent flurryEvent = new FlurryEvent("SignInTask");
        flurryEvent.startEventTrack();
        String response = FileDownloadUtils.executeJsonRequest(url, requestJson);
        flurryEvent.stopEventTrack();

        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // A null response and a parse error both fall through to the generic failure message at
        // the end.
        if (response != null) {
            try {
                JSONObject jsonResult = new JSONObject(response);
                String errorCode = jsonResult.optString("errorCode");

                // The server's wrong-password code gets its own message, and the method returns
                // before any setting is written.
                if (errorCode != null && errorCode.equals("WRONG_PASSWORD_ERROR")) {
                    signInListener.onSignInNoomWalkFailed(context.getString(R.string.sign_in_wrong_password_toast));
                    return;
                }
                
                // Throws JSONException if "result" or "uuid" is missing, which also ends in the
                // generic failure.
                String uuid = jsonResult.getJSONObject("result").getString("uuid");
                Crashlytics.setUserIdentifier(uuid);

                NoomWalkSettings noomWalkSettings = new NoomWalkSettings(context);
                // The stored UUID must be compared before it is overwritten; a different account
                // sets the reload flag.
                if (!uuid.equals(noomWalkSettings.getUserUuid())) {
                    noomWalkSettings.setShouldReload(true);
                }
                noomWalkSettings.setUserUuid(uuid);
                noomWalkSettings.setAnonymousUser(false);

                switch (signInRequest.getSignInMethod()) {
                    case FACEBOOK:
                        noomWalkSettings.setFacebookId(signInRequest.getNetworkId());
                        break;
                    case GOOGLE_PLUS:
                        noomWalkSettings.setGooglePlusId(signInRequest.getNetworkId());
                        break;
                    case EMAIL:
                        noomWalkSettings.setSignInEmail(signInRequest.getNetworkId());
                        // Saves the already-hashed password and marks it as uploaded, so
                        // UpdateEmailPasswordTask.ensureHashedPasswordIsUploaded will not send it
                        // again.
                        noomWalkSettings.setSignInPassword(signInRequest.getNetworkPassword());
                        noomWalkSettings.setHashedPasswordUploaded(true);
                        break;
                    default:
                        DebugUtils.assertError();
                        break;
                }
                noomWalkSettings.setFullName(signInRequest.getName());
                noomWalkSettings.setPictureUrl(signInRequest.getPictureUrl());

                // The return skips the failure callback below; it is reached only after every
                // setting has been saved.
                signInListener.onSignedInNoomWalk(uuid);
                return;
            }
            catch (JSONException e) {
                DebugUtils.debugLogException("NoomWalkServerConnection", e);
            }
        }

        signInListener.onSignInNoomWalkFailed(context.getString(R.string.sign_in_failed));
    }

    public static interface SignInListener {
        public void onSignedInNoomWalk(String uuid);
        public void onSignInNoomWalkFailed(String errorMessage);
    }
}
