/*
 * Posts the user's step statistics to the server's share endpoint in the background, but only when
 * the user is signed in and not in private mode. The JSON comes from StepStatisticsCalculator.
 * onPostExecute shows a long toast when the response is null, and a non-null response gets no
 * further handling.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solveren.walk.StepStatisticsCalculator;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class UploadStepStatisticsTask extends AsyncTask<Void, Void, String>{

	private Context context;


	public UploadStepStatisticsTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {	
		String json = new StepStatisticsCalculator(context).getStepStatisticsJson();
		DebugUtils.debugLog("NoomWalkServerConnection", json);
	    String url = NoomWalkServerConnection.getUrlForUser(context) + "/share";
	    FlurryEvent flurryEvent = new FlurryEvent(UploadStepStatisticsTask.class.getSimpleName());
	    flurryEvent.startEventTrack();
		String response = FileDownloadUtils.executeJsonRequest(url, json);
	    flurryEvent.stopEventTrack();
	    DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

	    return response;
	}



	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			//TODO: Handle update error
			Toast.makeText(context, "Failed uploading steps", Toast.LENGTH_LONG).show();
		}
	}

	public static void upload(Context context) {
		NoomWalkSettings noomWalkSettings = new NoomWalkSettings(context);

		// Both checks run on the caller's thread before the task starts, so nothing is built or
		// sent when either one fails.
		if (noomWalkSettings.isSignedIn() && !noomWalkSettings.isInPrivateMode()) {
			new UploadStepStatisticsTask(context).execute();
		}
	
	}
}
