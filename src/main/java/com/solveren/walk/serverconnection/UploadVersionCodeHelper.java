package com.solveren.walk.serverconnection;

import android.content.Context;

import com.solveren.walk.settings.NoomWalkSettings;

/**
 * This class works as follows:
 * 
 * Call UploadVersionCodeHelper.ensureVersionCodeIsUploaded(context) on each onCreate
 * this will trigger a server call to update the version code only if the uploaded one differs from the current one.
 *
 */
public class UploadVersionCodeHelper implements UpdateUserMetaDataTask.UserUpdateListener{	
	
	private Context context;
	private NoomWalkSettings settings;
	
	public static void ensureVersionCodeIsUploaded(Context context) {
		new UploadVersionCodeHelper(context).ensureVersionCodeIsUploaded();
	}

	private UploadVersionCodeHelper(Context context) {
		this.context = context;
		this.settings = new NoomWalkSettings(context);
	}
	
	private void ensureVersionCodeIsUploaded() {
		int versionCodeOnClient = settings.getVersionCode();
		int versionCodeOnServer = settings.getUploadedVersionCode();
		// Any mismatch, including a lower client version, triggers an upload, and it repeats on
		// each call until one succeeds.
		if (versionCodeOnServer!=versionCodeOnClient){
			UpdateUserMetaDataTask.update(context, new UpdateUserMetaDataRequest().putVersionCode(versionCodeOnClient), this);
		}
	}

	@Override
	public void onUpdateComplete() {
		// Rereads the current version code instead of using the value that was sent.
		settings.setUploadedVersionCode(settings.getVersionCode());
	}
	
	@Override
	public void onUpdateError() {
	}
}
