/*
 * Posts a user metadata update to the server on a background thread and reports the outcome to an
 * optional listener on the main thread. The static update method builds and executes a task.
 * doInBackground sends the request JSON to the user's metadata/update URL. onPostExecute then maps
 * a non-null response to onUpdateComplete and a null one to onUpdateError.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class UpdateUserMetaDataTask extends AsyncTask<Void, Void, String> {

	private UpdateUserMetaDataRequest request;
	private Context context;
	private UserUpdateListener updateListener;
	
	public UpdateUserMetaDataTask(Context context, UpdateUserMetaDataRequest request, UserUpdateListener updateListener) {
		this.context = context;
		this.request = request;
		this.updateListener = updateListener; 
	}

	@Override
	protected String doInBackground(Void... params) {	
	    String url = NoomWalkServerConnection.getUrlForUser(context) + "/metadata/update";
	    DebugUtils.debugLog("NoomWalkServerConnection", request.toJson());
	    FlurryEvent flurryEvent = new FlurryEvent(UpdateUserMetaDataTask.class.getSimpleName());
	    // The timed event brackets only the network call, so it measures request duration and not
	    // logging or URL building.
	    flurryEvent.startEventTrack();
		String response = FileDownloadUtils.executeJsonRequest(url, request.toJson());
	    flurryEvent.stopEventTrack();
	    DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
		
	    return response;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		// A null listener is allowed, and the result is then discarded. Any non-null response
		// counts as success, whatever its content.
		if (updateListener!=null){
			if (response!=null){
				updateListener.onUpdateComplete();
			} else {
				updateListener.onUpdateError();
			}
		}
	}

	public static void update(Context context, UpdateUserMetaDataRequest request, UserUpdateListener updateListener) {
		new UpdateUserMetaDataTask(context, request, updateListener).execute();
		
	}	
	
	public static interface UserUpdateListener{
		public void onUpdateComplete();
		public void onUpdateError();
	}
}
