/*
 * Uploads the ids of the user's visible Google+ people to the server at most once per interval and
 * receives the result. uploadOnceEvery3Weeks starts an UploadPeopleTask, which collects the ids
 * and passes them to UploadFriendsTask. The outcome comes back here through
 * onFriendsUploadComplete or onFriendsUploadError.
 */
package com.solveren.walk.googleplus;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.solveren.walk.FlagOverrides;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.serverconnection.UploadFriendsTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.DebugUtils;

public class UploadPeopleController implements UploadFriendsTask.UploadFriendsListener {

    // Three weeks in milliseconds.
    private static final long UPLOAD_INTERVAL_MILLIS = 1814400000L;

    private final Context context;
    private final NoomWalkSettings settings;
    private final GoogleApiClient plusClient;

    public UploadPeopleController(Context context, GoogleApiClient plusClient) {
        this.context = context;
        this.plusClient = plusClient;
        settings = new NoomWalkSettings(context);
    }

    public void uploadOnceEvery3Weeks() {
        long currentTime = System.currentTimeMillis();
        long lastUploadedGooglePlus = settings.getLastTimeUploadedGooglePlus();
        long timeDeltaFromLastUploadTime = currentTime - lastUploadedGooglePlus;
        // The comparison is strict: 21 × 24 × 3600 × 1000 = 1,814,400,000 ms, so an upload exactly
        // 21 days ago still waits, and one 20 days ago (1,728,000,000 ms) is skipped.
        boolean isTimeToTryUpload = timeDeltaFromLastUploadTime > UPLOAD_INTERVAL_MILLIS;
        boolean isUserSignedIn = settings.isSignedIn();
        boolean hasPlusClient = plusClient != null;
        // All three conditions must hold. A signed-out user or a missing client skips the upload
        // silently and leaves the stored time unchanged.
        boolean isUploadPossible = isUserSignedIn && isTimeToTryUpload && hasPlusClient;

        if (isUploadPossible) {
            new UploadPeopleTask(context, plusClient, this).execute();
        }
    }

    @Override
    public void onFriendsUploadComplete(int friendsFound) {
        DebugUtils.debugLogClassAndFunction("Successfully added users.");
        // The time is stored before the connection check, so the next upload waits a full interval
        // even if the Google+ id cannot be read now.
        settings.setLastTimeUploadedGooglePlus(System.currentTimeMillis());

        // set google plus id for current user
        if (plusClient.isConnected()) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(this.plusClient);
            settings.setGooglePlusId(currentPerson.getId());
        }

        // Reloads the people list after the server has the new friend ids.
        PeopleManager.getInstance(this.context).reloadPeople();
    }

    /**
     * Failure leaves the last upload time as it was, so the next uploadOnceEvery3Weeks call tries
     * again. The toast appears only when the DEBUG flag is on.
     */
    @Override
    public void onFriendsUploadError() {
        if (FlagOverrides.DEBUG.value()) {
            String toastText = "Failed uploading people in the user's Google Plus circles!";
            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        }
    }

}
