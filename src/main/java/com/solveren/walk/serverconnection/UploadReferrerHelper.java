/*
 * Stores a referrer string and sends it to the server once as user metadata. setReferrerString
 * saves the value under its own preference key. ensureReferrerIsUploaded reads it back and, if it
 * is present and not yet marked as sent, starts an UpdateUserMetaDataTask with this helper as
 * listener. The success callback sets the sent flag.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;

import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

/**
 * This class works as follows:
 * 
 * 1. Use UploadReferrerHelper.setReferrerString(context, referrerString) to store the referrer.
 * 2. Call UploadReferrerHelper.ensureReferrerIsUploaded(context) on each onCreate
 * 3. This will trigger a server call to update the referrer only if it wasn't already uploaded.
 *
 */
public class UploadReferrerHelper implements UpdateUserMetaDataTask.UserUpdateListener{

	
	private static final String KEY_UPLOADED_REFERRER = "KEY_UPLOADED_REFERRER";
	private static final String KEY_REFERRER = "android_market_referrer";
	
	private Context context;
	private PreferenceFileHelper preferenceFileHelper;
	
	public static void ensureReferrerIsUploaded(Context context) {
		new UploadReferrerHelper(context).ensureReferrerIsUploaded();
	}

	public static void setReferrerString(Context context, String referrerString) {
		new UploadReferrerHelper(context).setReferrerString(referrerString);
	}
	
	private UploadReferrerHelper(Context context) {
		this.context = context;
		this.preferenceFileHelper = NoomWalkSettings.getPreferenceFileHelper(context);
	}
	
	private void ensureReferrerIsUploaded() {
		String referrer = preferenceFileHelper.getString(KEY_REFERRER, null);
		boolean sentReferrerToServer = preferenceFileHelper.getBoolean(KEY_UPLOADED_REFERRER, false);
		// Nothing is sent until a referrer is stored. After one success the flag stays true, so a
		// referrer stored later is not sent.
		if (referrer != null && !sentReferrerToServer){
			UpdateUserMetaDataTask.update(context, new UpdateUserMetaDataRequest().putReferrer(referrer), this);
		}
	}


	private void setReferrerString(String referrer) {
		preferenceFileHelper.setString(KEY_REFERRER, referrer);
	}

	@Override
	public void onUpdateComplete() {
		preferenceFileHelper.setBoolean(KEY_UPLOADED_REFERRER, true);		
	}
	
	@Override
	public void onUpdateError() {
	}
}
