package com.solveren.walk.serverconnection;

import android.content.Context;

import com.solveren.common.utils.Flag;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

/**
 * This class works as follows:
 * 
 * 1. Make sure you have some non-null value assigned to UploadApkTagHelper.APK_TAG
 * 2. Call UploadApkTagHelper.ensureApkTagIsUploaded(context) on each onCreate
 * 3. This will trigger a server call to update the tag only if it wasn't already uploaded 
 *
 */
public class UploadApkTagHelper implements UpdateUserMetaDataTask.UserUpdateListener{

	public static Flag<String> APK_TAG = Flag.setValue(null);
	
	private static final String KEY_UPLOADED_APK_TAG = "KEY_UPLOADED_APK_TAG";
	
	private Context context;
	private PreferenceFileHelper preferenceFileHelper;
	
	public static void ensureApkTagIsUploaded(Context context) {
		// Each call creates a fresh helper, which becomes the listener for its own request.
		new UploadApkTagHelper(context).ensureApkTagIsUploaded();
	}

	private UploadApkTagHelper(Context context) {
		this.context = context;
		this.preferenceFileHelper = NoomWalkSettings.getPreferenceFileHelper(context);
	}
	
	private void ensureApkTagIsUploaded() {
		if (APK_TAG.value()!=null){
			String uploadedApkTag    = preferenceFileHelper.getString(KEY_UPLOADED_APK_TAG, null);
			// Only the presence of a stored tag is checked, so a changed APK_TAG is not sent again
			// once any tag was saved.
			if (uploadedApkTag==null){
				UpdateUserMetaDataTask.update(context, new UpdateUserMetaDataRequest().putApkTag(APK_TAG.value()), this);
			}
		}
	}

	@Override
	public void onUpdateComplete() {
		// The tag is marked as uploaded only on success. An error stores nothing, so the next call
		// retries.
		preferenceFileHelper.setString(KEY_UPLOADED_APK_TAG, APK_TAG.value());		
	}
	
	@Override
	public void onUpdateError() {
	}
}
