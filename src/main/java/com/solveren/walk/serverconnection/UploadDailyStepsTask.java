/*
 * Uploads per-day step totals to the server when the user is signed in, and records when the last
 * upload succeeded. doInBackground sizes the upload window from that stored timestamp, gets the
 * JSON from StepStatisticsCalculator and posts it to the user's syncSteps URL. onPostExecute
 * stores the current time only on a non-null response, so after a failed upload the window grows
 * on the next run.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.walk.StepStatisticsCalculator;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Calendar;

public class UploadDailyStepsTask extends AsyncTask<Void, Void, String>{

	/**
	 * Number of days to upload in the case that this is the first upload to the server
	 */
	final static int MAX_DAYS_TO_UPLOAD = 180;
	
	private Context context;

	public UploadDailyStepsTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		
		long lastTimeUploadedDailySteps = new NoomWalkSettings(context).getLastTimeUploadedDailySteps();
		// With a stored timestamp above 0, the window is the number of days since then, but at
		// least 2. For example, an upload earlier today still resends 2 days. With 0 or less, the
		// full MAX_DAYS_TO_UPLOAD of 180 days is sent.
		int daysToUpload = lastTimeUploadedDailySteps > 0 ? 
				Math.max(TimeUtils.getHowManyDaysAgo(DateUtils.getLocalDateFromTimeInMillis(lastTimeUploadedDailySteps)), 2):
				MAX_DAYS_TO_UPLOAD;
		
		String json = new StepStatisticsCalculator(context).getDailyStepsJson(daysToUpload);
		DebugUtils.debugLog("NoomWalkServerConnection", json);
	    String url = NoomWalkServerConnection.getUrlForUser(context) + "/syncSteps";
	    FlurryEvent flurryEvent = new FlurryEvent(getClass().getSimpleName());
	    flurryEvent.startEventTrack();
		String response = FileDownloadUtils.executeJsonRequest(url, json);
	    flurryEvent.stopEventTrack();
	    DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);

	    return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result!=null){
			new NoomWalkSettings(context).setLastTimeUploadedDailySteps(Calendar.getInstance().getTimeInMillis());
		}
	}

	public static void upload(Context context) {
		NoomWalkSettings noomWalkSettings = new NoomWalkSettings(context);

		if (noomWalkSettings.isSignedIn()) {
			new UploadDailyStepsTask(context).execute();
		}
	}
}
