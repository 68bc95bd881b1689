/*
 * Uploads the user's Facebook friend IDs, with the user's Facebook email when known, to the app
 * server at most once per 21-day interval. uploadOnceEvery3Weeks starts the chain: with no stored
 * Facebook id it first fetches the user profile (onCompleted stores the id and email), then loads
 * all friends through FacebookHandler. onFriendsLoaded builds an UploadFriendsRequest and runs
 * UploadFriendsTask, whose callbacks either record the upload time and reload people, or report
 * failure. isUploading stops a second chain from starting while one is in flight, and only the two
 * upload callbacks clear it.
 */
package com.solveren.walk.facebook;

import android.content.Context;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.solveren.common.utils.StringUtils;
import com.solveren.walk.FlagOverrides;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.invitations.FacebookFriendsController;
import com.solveren.walk.invitations.Friend;
import com.solveren.walk.serverconnection.UploadFriendsRequest;
import com.solveren.walk.serverconnection.UploadFriendsTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadFacebookFriendsController implements
		FacebookFriendsController.OnFriendsLoadedListener, UploadFriendsTask.UploadFriendsListener, Request.GraphUserCallback {

	//three weeks in ms
	private final static long UPLOAD_INTERVAL = 21 * 24 * 60 * 60 * 1000; 
	private final Context context;
	private FacebookHandler facebookHandler;
	private final NoomWalkSettings settings;
	private String facebookEmail;
	private boolean isUploading;

	public UploadFacebookFriendsController(Context context) {
		this.context = context;
		this.facebookHandler = new FacebookHandler(context);
		this.settings = new NoomWalkSettings(context);
		isUploading = false;
	}
	
	/**
	 * Proceeds only when no upload is running, the session is open and more than 1,814,400,000 ms
	 * (21 days) have passed since the stored time; e.g. last upload at day 0, a call on day 20
	 * does nothing, a call on day 22 starts.
	 */
	public void uploadOnceEvery3Weeks() {
		Session session = Session.getActiveSession();
		if (!isUploading && session != null && session.isOpened()) {
			long now = System.currentTimeMillis();
			if (now - settings.getLastTimeUploadedFacebook() > UPLOAD_INTERVAL) {
				isUploading = true;
				String facebookId = settings.getFacebookId();
				// With an id already stored the profile request is skipped, so facebookEmail stays
				// unset and no email is uploaded in that run.
				if (facebookId == null) {
					Request.executeMeRequestAsync(session, this);						
				} else {
					facebookHandler.getAllFriends(this);
				}
			}
		}		
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		if (response.getError() != null) {
			DebugUtils.debugLogClassAndFunction(response.getError().getErrorMessage());
			// Sent through the upload error path so isUploading is cleared and a later call can
			// retry.
			onFriendsUploadError();
		} else {
			// The "email" property may be absent, leaving facebookEmail null; onFriendsLoaded then
			// leaves the email list empty.
			facebookEmail = (String)user.getProperty("email");
			settings.setFacebookId(user.getId());
			facebookHandler.getAllFriends(this);
		}
	}
	
	@Override
	public void onFriendsLoaded(List<Friend> friends) {
		
		// create network friend id list for request
		ArrayList<String> friendIds = new ArrayList<String>();
		for (Friend friend : friends) 
		{
			friendIds.add(friend.getUid());
		}
		ArrayList<String> userEmails = new ArrayList<String>();
		// A null or empty email is left out, so the request may carry an empty email list.
		if (!StringUtils.isEmpty(facebookEmail)) {
			userEmails.add(facebookEmail);
		}
		// The network id comes from settings, which onCompleted fills in when it was not already
		// stored.
		UploadFriendsRequest uploadRequest = new UploadFriendsRequest()
			.setNetworkId(settings.getFacebookId(), UploadFriendsRequest.UploadType.FACEBOOK)
			.setUserEmails(userEmails)
			.setNetworkFriendIds(friendIds);
        new UploadFriendsTask(context, this).execute(uploadRequest);
	}
	
	@Override
	public void onFriendsUploadComplete(int friendsFound) {
		DebugUtils.debugLogClassAndFunction("Successfully added users.");
		// Only a successful upload moves the timestamp, so a failed one is tried again on the next
		// eligible call.
		settings.setLastTimeUploadedFacebook(System.currentTimeMillis());
		// Force reload people
		PeopleManager.getInstance(context).reloadPeople();
		isUploading = false;
	}
	
	@Override
	public void onFriendsUploadError() {
    	// The failure toast appears only when the DEBUG flag is on; otherwise failure is silent.
    	if(FlagOverrides.DEBUG.value()) {
    		Toast.makeText(context, "Failed uploading Facebook friends.", Toast.LENGTH_LONG)
    			.show();
    	}
		isUploading = false;		
	}
	
}
