/*
 * Loads the signed-in user's Facebook friends through FQL queries and shows the Facebook request
 * dialog for inviting chosen friends. getAllFriends and getFriendsToInvite store a friends
 * listener and send an async FQL request; the response comes back to onCompleted, which turns the
 * "data" array into Friend objects for that listener. showInviteDialog records how many IDs were
 * passed and a result listener; the dialog later reports to onComplete, which shows an error toast
 * or logs the invite count to Flurry. Both queries share one listener field, so starting a second
 * query before the first returns makes both responses go to the newer listener.
 */
package com.solveren.walk.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.solveren.walk.R;
import com.solveren.walk.invitations.FacebookFriendsController;
import com.solveren.walk.invitations.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler implements Request.Callback, WebDialog.OnCompleteListener
{
	
	public static final String FACEBOOK_NAME_CODE = "name";
	public static final String FACEBOOK_UID_CODE = "uid";
	public static final String FACEBOOK_PICTURE_SQUARE_CODE = "pic_square";
	public static final String FACEBOOK_DATA_CODE = "data";
	public static final String FACEBOOK_DEVICES_CODE = "devices";
	public static final String FACEBOOK_OS_CODE = "os";
	public static final String FACEBOOK_ANDROID_CODE = "Android";
	
	/**
	 * Key that checkForAndroid looks up in the first result row, to compare its value with the
	 * invite-query marker.
	 */
	private static final String FACEBOOK_TAG_CODE = "anon";
	/**
	 * Each query selects its marker as a constant column, so every result row carries a value
	 * naming the query that produced it.
	 */
	private static final String FQL_ALL_FRIENDS_MARKER = "all_friends";
	private static final String FQL_INVITE_FRIENDS_MARKER = "invite_friends";

	public interface OnInvitesSentListener {
		void invitesSent(boolean success);
	}
	
    private Context context;
    private FacebookFriendsController.OnFriendsLoadedListener listener;
    /**
     * Set from the ID list when a dialog opens and sent to Flurry if the dialog returns a request
     * id.
     */
    private int numberOfInvitedFriends = 0;
    private OnInvitesSentListener invitesSentListener;
	
	public FacebookHandler(Context context)
	{
		this.context = context;
	}
	
	public void getAllFriends(FacebookFriendsController.OnFriendsLoadedListener listener)
	{
		this.listener = listener;
		// Picks every friend of the session user (friend rows with uid1 = me()), returning name,
		// uid and square picture for each.
		String fqlQuery =
				String.format("SELECT '%s', uid, name, pic_square FROM user WHERE uid IN "
						+ "(SELECT uid2 FROM friend WHERE uid1 = me())", FQL_ALL_FRIENDS_MARKER);
		executeFqlRequest(fqlQuery);
	}

	public void getFriendsToInvite(FacebookFriendsController.OnFriendsLoadedListener listener)
	{
		this.listener = listener;
		// Same friend set as getAllFriends, but only users whose is_app_user is false, and with
		// their devices field as well.
		String fqlQuery =
				String.format("SELECT '%s', uid, name, pic_square, devices FROM user WHERE NOT is_app_user AND uid IN "
						+ "(SELECT uid2 FROM friend WHERE uid1 = me())", FQL_INVITE_FRIENDS_MARKER);
		executeFqlRequest(fqlQuery);
	}
	public void showInviteDialog(List<String> toIds, OnInvitesSentListener invitesSentListener) {
		this.invitesSentListener = invitesSentListener;
		sendRequestDialog(toIds);
	}

	private void executeFqlRequest(String fqlQuery) {
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		// The request is built on whatever session is active at call time; nothing here checks
		// that it is open.
		Session session = Session.getActiveSession();
		Request request = new Request(session,
                "/fql", 
                params, 
                HttpMethod.GET, 
                this);
		// Pins the Graph API version for the /fql endpoint to v2.0.
		request.setVersion("v2.0");
		// Runs without blocking; the result arrives in onCompleted on this object, since it is
		// passed as the callback.
		Request.executeBatchAsync(request);
	}
 
	/**
	 * Both FQL queries end here; rows are parsed with the Android filter off, so every returned
	 * friend is kept whichever query ran.
	 */
	@Override
	public void onCompleted(Response response)
	{
		try
		{
			if (response.getError() == null)
			{
				GraphObject gObject = response.getGraphObject();
				// Expects a body shaped like {"data":[...]}; a missing "data" key throws
				// JSONException, which is logged below.
				JSONArray friendsArray = gObject.getInnerJSONObject().getJSONArray(FACEBOOK_DATA_CODE);

				ArrayList<Friend> userFriends = buildFriendList(friendsArray, false);
				// Goes to the listener set by the most recent getAllFriends or getFriendsToInvite
				// call.
				listener.onFriendsLoaded(userFriends);

			}
			else
			{
				FacebookRequestError error = response.getError();
				// The error details are set as Crashlytics keys first, so they are recorded with
				// the exception logged next.
				Crashlytics.setInt("fbErrorCode", error.getErrorCode());
				Crashlytics.setString("fbErrorType", error.getErrorType());
				Crashlytics.setString("fbErrorString", error.getErrorMessage());
				// This exception is never thrown; it only carries a non-fatal report to
				// Crashlytics.
				Exception dummyException = new FacebookApiErrorException("Error signing into Facebook");
				Crashlytics.logException(dummyException);
			}
		}
		catch (JSONException e)
		{
			Crashlytics.logException(e);
		}
		catch (NullPointerException npe) {
			Crashlytics.logException(npe);
		}
	}

	private void sendRequestDialog(List<String> toIds) {
        // Stored before the dialog opens so onComplete can report it; for example three IDs give
        // "#Invites" = "3".
        numberOfInvitedFriends = toIds.size();
        
        WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), null);
        builder.setTitle(context.getString(R.string.invite_facebook_title));
        builder.setMessage(context.getString(R.string.invite_facebook_message));
        // The dialog takes recipients as one comma-joined string, e.g. ["11","22"] becomes
        // "11,22".
        builder.setTo(TextUtils.join(",", toIds));
        builder.setOnCompleteListener(this);
        WebDialog dialog = builder.build();
        dialog.show();
	}
	
	/**
	 * An error, including cancellation, shows the error toast; otherwise success needs a "request"
	 * value in the returned bundle. As success is never set true here, the listener receives
	 * exactly whether a request id came back.
	 */
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		String requestId = null;
	    boolean success = false;
	    if (error != null) {
	       if (error instanceof FacebookOperationCanceledException) {
	          Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
	       } else {
	          Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
	       }
	    } else {
	       requestId = values.getString("request");
	       if (requestId != null) {
	    	   HashMap<String, String> params = new HashMap<String, String>();
	    	   params.put("#Invites", String.valueOf(numberOfInvitedFriends));
	    	   FlurryAgent.logEvent("Facebook Invites", params, false);
	       } else {
	          Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
	       }
	    }
	    if (invitesSentListener != null) {
	    	invitesSentListener.invitesSent(success || requestId != null);
	    }	    
	}
	

	/**
	 * Builds one Friend per row from its name, pic_square and uid values; when checkForAndroid is
	 * true, rows for which FacebookFriendsController.userHasAndroid is false are left out. An
	 * empty array gives an empty list, and a row missing one of the three keys throws
	 * JSONException.
	 */
	private ArrayList<Friend> buildFriendList(JSONArray jsonArray, boolean checkForAndroid) throws JSONException
	{
		ArrayList<Friend> friendList = new ArrayList<Friend>();
		if (jsonArray.length() > 0)
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject user = jsonArray.getJSONObject(i);
				if (!checkForAndroid || FacebookFriendsController.userHasAndroid(user))
					friendList.add(new Friend(user.get(FACEBOOK_NAME_CODE).toString(), user.get(FACEBOOK_PICTURE_SQUARE_CODE).toString(), user.get(FACEBOOK_UID_CODE).toString()));
			}
		}
		return friendList;
	}

	/**
	 * True only when the first row has the "anon" key and its value equals the invite marker; an
	 * empty array or a row without the key gives false.
	 */
	private boolean checkForAndroid(JSONArray jsonArray) throws JSONException
	{
		boolean isAndroid = false;
		if (jsonArray.length() > 0)
		{
			JSONObject user = jsonArray.getJSONObject(0);
			if (user.has(FACEBOOK_TAG_CODE))
			{
				isAndroid = user.get(FACEBOOK_TAG_CODE).equals(FQL_INVITE_FRIENDS_MARKER);
			}
		}
		return isAndroid;
	}
	
	/**
	 * Exception type used only to label Facebook API errors in Crashlytics reports.
	 */
	private static class FacebookApiErrorException extends Exception {
		public FacebookApiErrorException(final String message) {
			super(message);
		}
	}

}
