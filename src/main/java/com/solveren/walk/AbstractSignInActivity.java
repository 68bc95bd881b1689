/*
 * Base activity for signing in with Google Plus, email or Facebook. When the user is already
 * signed in to the app, the Google Plus and Facebook callbacks run the upload controllers.
 * Otherwise they build a SignInRequest and run a SignInTask with this activity as its listener.
 * The listener callbacks hide the loading dialog, then either open HomeActivity or show a failure
 * toast. Facebook session events flow through UiLifecycleHelper, so each lifecycle method forwards
 * to it, and onCreate must run before the other methods use the fields it sets.
 */
package com.solveren.walk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.solveren.android.googleplus.PlusClientFragment;
import com.solveren.walk.contacts.UploadContactEmailsController;
import com.solveren.walk.facebook.UploadFacebookFriendsController;
import com.solveren.walk.googleplus.UploadPeopleController;
import com.solveren.walk.login.EmailSignInActivity;
import com.solveren.walk.serverconnection.SignInRequest;
import com.solveren.walk.serverconnection.SignInTask;
import com.solveren.walk.serverconnection.UploadStepStatisticsTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;
import com.lorbebex.common.android.file.FileDownloadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractSignInActivity extends BaseFragmentActivity
        implements PlusClientFragment.OnSignedInListener, SignInTask.SignInListener {

    /**
     * Fixed id given to the inflated Google Plus button, so callers can find it or compare against
     * it.
     */
    public static final int GOOGLE_PLUS_BUTTON_ID = 777;

    /**
     * Appended as the sz parameter of the Google Plus picture URL.
     */
    private static final int GOOGLE_PLUS_IMAGE_SIZE = 160;

    protected NoomWalkSettings settings;

    private UploadFacebookFriendsController facebookUploadController;

    private UploadContactEmailsController uploadContactEmailsController;

    private UiLifecycleHelper uiHelper;

    private FacebookSignInHelper facebookSignInHelper;

    private ProgressDialog loadingDialog;

    private String ACCESS_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * Format string that takes the Google Plus id and then ACCESS_KEY, and asks only for the image
     * field.
     */
    private String PEOPLE_API_URL = "https://www.googleapis.com/plus/v1/people/%s?fields=image&key=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new NoomWalkSettings(this);
        facebookUploadController = new UploadFacebookFriendsController(this);
        uploadContactEmailsController = new UploadContactEmailsController(this);
        facebookSignInHelper = new FacebookSignInHelper();
        // The helper must exist first, because UiLifecycleHelper calls it back as the session
        // status callback.
        uiHelper = new UiLifecycleHelper(this, facebookSignInHelper);
        uiHelper.onCreate(savedInstanceState);
        // Ensure that the Google Plus client fragment gets added.
        PlusClientFragment.getPlusClientFragment(this);
    }

    public void signInUsingGooglePlus() {
        FlurryHelper.logFlurryEvent(this, "Sign-in Google Plus");
        PlusClientFragment.getPlusClientFragment(this).signIn(1);
    }

    public void signInUsingEmail() {
        FlurryHelper.logFlurryEvent(this, "Sign-in Email");
        startActivity(new Intent(this, EmailSignInActivity.class));
    }

    /**
     * Called when we have signed into Google Plus.
     * - If we are already signed in to NoomWalk, then we upload the Google Plus people to the server.
     * - Otherwise, we try to sign in to NoomWalk using the Google Plus info.
     */
    @Override
    public void onSignedInGooglePlus(final GoogleApiClient plusClient) {
        if (settings.isSignedIn()) {
            // If the client is not connected, nothing is uploaded on this sign-in.
            if (plusClient.isConnected()) {
                new UploadPeopleController(this, plusClient).uploadOnceEvery3Weeks();
            }
        } else {
            // Sign into NoomWalk using the Google Plus info.
            Person googlePlusProfile = Plus.PeopleApi.getCurrentPerson(plusClient);
            // A null profile means no sign-in happens: the user sees a dialog, and the default
            // account is cleared.
            if(googlePlusProfile==null){
                NoomWalkDialog.getDialog(this, R.string.google_plus_does_not_work).show();
                Plus.AccountApi.clearDefaultAccount(plusClient);
            } else {
                final String googlePlusId = googlePlusProfile.getId();
                final String name = googlePlusProfile.getDisplayName();
                final String primaryEmail = Plus.AccountApi.getAccountName(plusClient);
                final AbstractSignInActivity activity = this;

                // Fetch the profile picture URL before signing in.
                AsyncTask<Void, Void, String> getImageTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        // The response is null-checked below, so a null result just means no
                        // picture.
                        return FileDownloadUtils.readContentFromUrl(String.format(PEOPLE_API_URL, googlePlusId, ACCESS_KEY), null);
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        String picture = null;
                        if(response != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.has("image")) {
                                    JSONObject image = jsonObject.getJSONObject("image");
                                    // The picture is kept only when isDefault is present and
                                    // false, so a default avatar or a missing flag signs in with a
                                    // null picture. A url value U becomes U followed by "&sz=160".
                                    if (image.has("isDefault") && !image.getBoolean("isDefault")) {
                                        picture = image.getString("url") + "&sz=" + GOOGLE_PLUS_IMAGE_SIZE;
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged. No assignment can follow the
                                // failure, so sign-in proceeds with a null picture.
                                e.printStackTrace();
                            }
                        }

                        SignInRequest signInRequest = SignInRequest.signInWithGooglePlus(googlePlusId, name, picture, primaryEmail);
                        // The primary email is passed to the factory and also added explicitly as
                        // a request email.
                        signInRequest.addEmail(primaryEmail);
                        new SignInTask(activity, signInRequest, activity).execute();
                    }
                };
                // The dialog is shown after the task starts. This is safe because the task's
                // result is delivered later on this same UI thread.
                getImageTask.execute();

                // Display a loading dialog.
                showLoadingDialog();
            }
        }
    }

    /**
     * Create a View with a Google Plus button.
     */
    public View getGooglePlusButton(View.OnClickListener clickHandler) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sign in with Google Plus
        TextView googlePlusButton = (TextView) inflater.inflate(R.layout.google_plus_button, null);
        // The fixed id lets the button be located again after inflation without a parent.
        googlePlusButton.setId(GOOGLE_PLUS_BUTTON_ID);
        googlePlusButton.setText(R.string.sign_in_google_plus_button);
        googlePlusButton.setOnClickListener(clickHandler);
        return googlePlusButton;
    }

    /**
     * Called when we have signed into NoomWalk.
     */
    @Override
    public void onSignedInNoomWalk(String userId) {
        // Runs when the task reports success. It dismisses the dialog before the activity
        // finishes.
        hideLoadingDialog();
        new UploadStepStatisticsTask(this).execute();
        // finish does not stop this method, so the home screen still starts on the next line.
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Called when sign in with NoomWalk fails.
     */
    @Override
    public void onSignInNoomWalkFailed(String reason) {
        hideLoadingDialog();
        Toast.makeText(this, R.string.sign_in_failed_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Every result is passed to both the Plus fragment and the Facebook helper.
        PlusClientFragment.getPlusClientFragment(this).handleOnActivityResult(requestCode, responseCode, data);
        uiHelper.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Runs on every resume while signed in. How often uploads really happen is up to the
        // controllers.
        if (settings.isSignedIn()) {
            // Upload facebook friends and contact emails, if we haven't uploaded for 3 weeks.
            facebookUploadController.uploadOnceEvery3Weeks();
            uploadContactEmailsController.uploadOnceEvery3Weeks();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // uiHelper is null only if onCreate did not reach its assignment.
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void showLoadingDialog() {
        // The dialog is skipped when the activity has no window.
        if (getWindow() != null) {
            Resources resources = getResources();
            loadingDialog = ProgressDialog.show(this,
                    resources.getString(R.string.sign_in_login_loading_headline),
                    resources.getString(R.string.sign_in_login_loading_text),
                    true);
        }
    }

    private void hideLoadingDialog() {
        if (getWindow() != null) {
            // The dialog is dismissed only if it was created and is still showing, so repeated or
            // early calls do nothing.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Handle Facebook Session lifecycle events.
     *
     * @param session The active session.
     * @param state The state of the session.
     * @param exception The exception if any thrown.
     */
    private void onFacebookSessionStateChanged(Session session, SessionState state, Exception exception) {
        // If the user is signed in, only the friends upload runs. Otherwise an open session starts
        // the me request, whose result arrives in FacebookSignInHelper.onCompleted.
        if (settings.isSignedIn()) {
            // Update the facebook friends on the server.
            facebookUploadController.uploadOnceEvery3Weeks();
        } else {
            // Other states, including OPENING, start no request. OPENING is only logged.
            if (session != null && state.isOpened()) {
                // Make an API call to get user data.
                Request.executeMeRequestAsync(session, facebookSignInHelper);
            } else if (state == SessionState.OPENING) {
                FlurryHelper.logFlurryEvent(this, "Sign-in Facebook");
            }
        }
    }

    /**
     * Helper class to handle the Facebook session state changes and the Graph User callback.
     */
    private class FacebookSignInHelper implements Request.GraphUserCallback, Session.StatusCallback {

        /**
         * Session status changes are routed back to the enclosing activity's handler.
         */
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onFacebookSessionStateChanged(session, state, exception);
        }

        @Override
        public void onCompleted(GraphUser user, Response response) {
            // Facebook sign in response.
            String facebookId = user.getId();
            String name = user.getName();
            String email = (String)user.getProperty("email");
            // The picture URL is built from the Facebook id with a fixed 160 by 160 size.
            String facebookPicUrl = "http://graph.facebook.com/" + facebookId + "/picture?width=160&height=160";
            SignInRequest signInRequest = SignInRequest.signInWithFacebook(facebookId, name, facebookPicUrl, email);
            // The outer activity is both the context and the listener, so the result returns to
            // the success and failure callbacks above.
            new SignInTask(AbstractSignInActivity.this, signInRequest, AbstractSignInActivity.this).execute();
            showLoadingDialog();
        }
    }

}
