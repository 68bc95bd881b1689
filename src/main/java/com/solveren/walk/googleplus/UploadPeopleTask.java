/*
 * Off the main thread, collects the Google+ ids of the people visible to the signed-in user. Back
 * on the main thread, it builds an upload request from the user's Google+ id, account e-mail and
 * those ids, and passes it to UploadFriendsTask with the same listener. A null result, caused by a
 * disconnected client or an unknown current person, goes to the listener's error callback instead.
 */
package com.solveren.walk.googleplus;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.solveren.walk.serverconnection.UploadFriendsRequest;
import com.solveren.walk.serverconnection.UploadFriendsTask;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadPeopleTask extends AsyncTask<Void, Void, List<String>> {

    private final GoogleApiClient plusClient;
    private UploadFriendsTask.UploadFriendsListener updateListener;
    private Context context;

    public UploadPeopleTask(Context context, GoogleApiClient plusClient, UploadFriendsTask.UploadFriendsListener updateListener) {
        this.context = context;
        this.plusClient = plusClient;
        this.updateListener = updateListener;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // Stays null when the client is disconnected or the current person is unknown. Having no
        // visible people yields an empty list, which still counts as success and is uploaded.
        List<String> result = null;
        if (!plusClient.isConnected()) {
            DebugUtils.debugLogClassAndFunction("GoogleApiClient is not connected.");

        } else {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(plusClient);

            if (currentPerson == null) {
                DebugUtils.debugLogClassAndFunction("currentPerson == null");

            } else {
                // await() blocks until the people load finishes, which is why this runs in
                // doInBackground. Only the result page for a null page token is requested.
                People.LoadPeopleResult loadPeopleResult = Plus.PeopleApi.loadVisible(plusClient, 1, null).await();
                PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
                DebugUtils.debugLogClassAndFunction();

                result = new ArrayList<String>();
                try {
                    for (Person person : personBuffer) {
                        result.add(person.getId());
                    }
                } finally {
                    personBuffer.close();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<String> peopleList) {
        super.onPostExecute(peopleList);

        if (peopleList == null) {

            updateListener.onFriendsUploadError();

        } else {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(this.plusClient);
            UploadFriendsRequest uploadFriendsRequest = new UploadFriendsRequest()
                    .setNetworkId(currentPerson.getId(), UploadFriendsRequest.UploadType.GOOGLE_PLUS)
                    .setUserEmails(Arrays.asList(Plus.AccountApi.getAccountName(this.plusClient)))
                    .setNetworkFriendIds(peopleList);
            // UploadFriendsTask reports to the same listener, so the controller's callbacks fire
            // after the server upload finishes, not when this task ends.
            new UploadFriendsTask(context, updateListener).execute(uploadFriendsRequest);
        }
    }
}
