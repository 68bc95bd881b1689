/*
 * Sends an UploadFriendsRequest to the server in the background and tells a listener whether the
 * server accepted it and how many friends it found. Only the first request passed to execute is
 * used, and its UploadType picks the endpoint. The listener is called on every path, so it must
 * not be null.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFriendsTask extends AsyncTask<UploadFriendsRequest, Void , String> {

	private Context context;
	private UploadFriendsListener updateListener;


	public UploadFriendsTask(Context context, UploadFriendsListener updateListener) {
		this.context = context;
		this.updateListener = updateListener;
	}

	@Override
	protected String doInBackground(UploadFriendsRequest... params) {
		String json = params[0].toJson();
		DebugUtils.debugLog("NoomWalkServerConnection", json);
	    String url = NoomWalkServerConnection.getUrlForUser(context) + "/" + params[0].getUploadType().getApiName();
	    FlurryEvent flurryEvent = new FlurryEvent(UploadFriendsTask.class.getSimpleName());
	    flurryEvent.startEventTrack();
		String response = FileDownloadUtils.executeJsonRequest(url, json);
	    flurryEvent.stopEventTrack();
	    DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);

		if (response != null) {
			try {
				boolean successResponse;
				int friendsFound = 0;
				// Success needs a result object whose success field reads true, checked
				// case-insensitively by Boolean.valueOf. friends_found defaults to 0 when absent.
				// For example, {"result":{"success":"true","friends_found":3}} leads to
				// onFriendsUploadComplete(3).
				JSONObject resultJson = new JSONObject(response).getJSONObject("result");
				String successStr = resultJson.getString("success");
				friendsFound = resultJson.optInt("friends_found");
				successResponse = Boolean.valueOf(successStr);
				
				if (successResponse){
					updateListener.onFriendsUploadComplete(friendsFound);
				} else {
					updateListener.onFriendsUploadError();
				}
				return;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached for a null response or malformed JSON. A parsed reply returns early above, so
		// the listener is called exactly once.
		updateListener.onFriendsUploadError();
	}

	public static interface UploadFriendsListener{
		public void onFriendsUploadComplete(int friendsFound);
		public void onFriendsUploadError();
	}
}
