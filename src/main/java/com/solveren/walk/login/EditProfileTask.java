/*
 * Sends a profile edit to the per-user server's "/profile/edit" endpoint on a background thread
 * and times the request as a Flurry event. On the main thread, it copies the sent values into
 * NoomWalkSettings when a response arrived. Either field may be null, meaning unchanged; null
 * fields are neither sent nor stored locally.
 */
package com.solveren.walk.login;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.R;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.FlurryEvent;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileTask extends AsyncTask <Void, Void, String> {
		private Context context;
		private String name;
		private String pictureUrl;
		private EditProfileListener editProfileListener;

	public interface EditProfileListener {
		public void onEditProfileSuccess();
		public void onEditProfileFailure(String errorMessage);
	}

	public EditProfileTask(Context context, String name, String pictureUrl, EditProfileListener listener ) {
			this.context = context;
			this.name = name;
			this.pictureUrl = pictureUrl;
			this.editProfileListener = listener;
		}


		@Override
		protected String doInBackground(Void... request) {
			JSONObject jsonRequest = new JSONObject();
			try {
				// putOpt skips null values, so with name null and a picture URL set, the body
				// holds only "pictureUrl".
				jsonRequest.putOpt("name", this.name);
				jsonRequest.putOpt("pictureUrl", this.pictureUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DebugUtils.debugLog("NoomWalkServerConnection", jsonRequest.toString());

			String url = NoomWalkServerConnection.getUrlForUser(context) + "/profile/edit";

			// Log the start of an event.
			FlurryEvent flurryEvent = new FlurryEvent("EditProfile");
			// The tracked event spans just the blocking request between start and stop.
			flurryEvent.startEventTrack();

			String response = FileDownloadUtils.executeJsonRequest(url, jsonRequest.toString());

			// Log the end of an event.
			flurryEvent.stopEventTrack();

			DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(final String jsonResponse) {
			super.onPostExecute(jsonResponse);

			// Any non-null response counts as success; local settings are written before the
			// listener runs, so onEditProfileSuccess sees the new values.
			if (jsonResponse != null) {
				//Update the local settings
				NoomWalkSettings noomWalkSettings = new NoomWalkSettings(context);
				if (this.name != null) {
					noomWalkSettings.setFullName(this.name);
				}

				if (this.pictureUrl != null) {
					noomWalkSettings.setPictureUrl(this.pictureUrl);
				}

				editProfileListener.onEditProfileSuccess();

			} else {
				// Every failure reaches the listener with the same localized message.
				editProfileListener.onEditProfileFailure(context.getString(R.string.edit_profile_failure));
			}
		}
	}
