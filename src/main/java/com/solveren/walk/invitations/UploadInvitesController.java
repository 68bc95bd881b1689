/*
 * Uploads the ids of the signed-in Google+ user's people to the server at most once per seven-day
 * window. uploadOnceEvery7Days checks the interval and sign-in, uploadPeople asks PlusClient for a
 * page of people, and onPeopleLoaded collects their ids into an UploadFriendsRequest that
 * UploadFriendsTask runs. The task's callbacks either record the upload time and reload
 * PeopleManager or show an error toast. The last-upload time in NoomWalkSettings is the shared
 * state that gates the next attempt.
 */
package com.solveren.walk.invitations;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.googleplus.GooglePlusHandler;
import com.solveren.walk.serverconnection.UploadFriendsRequest;
import com.solveren.walk.serverconnection.UploadFriendsTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;

public class UploadInvitesController implements PlusClient.OnPeopleLoadedListener,
        UploadFriendsTask.UploadFriendsListener {

    private final Context context;
    private final PlusClient plusClient;
    private final NoomWalkSettings settings;

    public UploadInvitesController(Context context, PlusClient plusClient) {
        this.context = context;
        this.plusClient = plusClient;
        settings = new NoomWalkSettings(context);
    }

    public void uploadOnceEvery7Days() {
        long now = System.currentTimeMillis();
        long timeElapsed = now - settings.getLastTimeUploadedGooglePlus();
        // 604800000 ms is 7 × 24 × 3600 × 1000; an upload 6 days ago gives 518400000 elapsed, so
        // it is skipped.
        if (plusClient != null && settings.isSignedIn() && timeElapsed > 604800000L){
            uploadPeople();
        }
    }

    private void uploadPeople() {
        Person currentPerson = plusClient.getCurrentPerson();
        if (currentPerson == null) {
            DebugUtils.debugLogClassAndFunction("currentPerson == null");
            return;
        }

        // Collection 0, order 1, at most 100 people, first page.
        plusClient.loadPeople(this, 0, 1, 100, null);
    }

    /**
     * Nothing is sent when the status is not SUCCESS, and since the timestamp stays unchanged, the
     * next uploadOnceEvery7Days call tries again.
     */
    @Override
    public void onPeopleLoaded(ConnectionResult status,
                               PersonBuffer personBuffer, String nextPageToken) {
        DebugUtils.debugLogClassAndFunction();
        ArrayList<String> friendIds = new ArrayList<String>();
        if (status.getErrorCode() == ConnectionResult.SUCCESS) {
            try {
                for(Person p : personBuffer){
                    friendIds.add(p.getId());
                }
            } finally {
                personBuffer.close();

                Person currentPerson = plusClient.getCurrentPerson();

                UploadFriendsRequest uploadRequest = new UploadFriendsRequest()
                    .setNetworkId(currentPerson.getId(), UploadFriendsRequest.UploadType.GOOGLE_PLUS)
                    .setUserEmails(GooglePlusHandler.getEmails(currentPerson))
                    .setNetworkFriendIds(friendIds);

                new UploadFriendsTask(context, this).execute(uploadRequest);
            }
        }
    }

    @Override
    public void onFriendsUploadComplete(int numFriendsFound) {
        DebugUtils.debugLogClassAndFunction("Successfully added users.");
        settings.setGooglePlusId(plusClient.getCurrentPerson().getId());
        // Only a successful upload moves the seven-day window forward.
        settings.setLastTimeUploadedGooglePlus(System.currentTimeMillis());
        PeopleManager.getInstance(context).reloadPeople();
    }
    
    @Override
    public void onFriendsUploadError() {
        Toast.makeText(context, "Failed uploading people in the user's Google Plus circles!", Toast.LENGTH_LONG).show();
    }

}
