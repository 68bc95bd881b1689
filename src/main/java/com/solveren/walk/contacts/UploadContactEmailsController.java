/*
 * Uploads contact e-mails only when the user is signed in and enough time has passed. It sends an
 * UploadFriendsRequest holding the device's account e-mails and the hashed contact e-mails to an
 * UploadFriendsTask, with this object as the listener that gets the result. Only the success
 * callback stores the upload time, so after an error the next call to uploadOnceEvery3Weeks tries
 * again.
 */
package com.solveren.walk.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.serverconnection.UploadFriendsRequest;
import com.solveren.walk.serverconnection.UploadFriendsTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.EmailUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the MD5 hashes of the e-mail addresses in the phone's contacts at most once every three
 * weeks, so that the server can make friends of the users among them.
 */
public class UploadContactEmailsController implements UploadFriendsTask.UploadFriendsListener {

    // Three weeks in milliseconds.
    private static final long UPLOAD_INTERVAL_MILLIS = 1814400000L;

    private final Context context;
    private final NoomWalkSettings settings;

    public UploadContactEmailsController(Context context) {
        this.context = context;
        settings = new NoomWalkSettings(context);
    }

    public void uploadOnceEvery3Weeks() {
        long timeDeltaFromLastUploadTime = System.currentTimeMillis() - settings.getLastTimeUploadedEmailContacts();
        // The upload runs only when the delta is over 1814400000 ms, which is 21 × 24 × 3600 ×
        // 1000.
        if (settings.isSignedIn() && timeDeltaFromLastUploadTime > UPLOAD_INTERVAL_MILLIS) {
            // The network id is null for the EMAIL upload type. The friend ids are the hashes from
            // getHashedContactEmails, not the addresses.
            UploadFriendsRequest uploadRequest = new UploadFriendsRequest()
                    .setNetworkId(null, UploadFriendsRequest.UploadType.EMAIL)
                    .setUserEmails(EmailUtils.getUserEmails(context))
                    .setNetworkFriendIds(getHashedContactEmails());
            // The result comes back through onFriendsUploadComplete or onFriendsUploadError below.
            new UploadFriendsTask(context, this).execute(uploadRequest);
        }
    }

    private List<String> getHashedContactEmails() {
        List<String> hashedEmails = new ArrayList<String>();
        // Reads only the address column of each e-mail data row. A contact with several addresses
        // gives several rows, and nothing here removes duplicates.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        // A null cursor gives an empty list, and the request is still sent.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String email = cursor.getString(0);
                // Empty addresses are skipped, so they are never hashed.
                if (!StringUtils.isEmpty(email)) {
                    hashedEmails.add(StringUtils.computeMD5(email));
                }
            }
            cursor.close();
        }
        return hashedEmails;
    }

    @Override
    public void onFriendsUploadComplete(int friendsFound) {
        DebugUtils.debugLogClassAndFunction("Successfully uploaded contact emails.");
        // Storing the time here is what keeps uploadOnceEvery3Weeks from uploading again for three
        // weeks.
        settings.setLastTimeUploadedEmailContacts(System.currentTimeMillis());
        // Reloads people so the people list reflects the upload.
        PeopleManager.getInstance(context).reloadPeople();
    }

    @Override
    public void onFriendsUploadError() {
        DebugUtils.debugLogClassAndFunction("Failed uploading contact emails.");
    }
}
