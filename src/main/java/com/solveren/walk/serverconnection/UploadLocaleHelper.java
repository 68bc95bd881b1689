/*
 * Sends the device's default country and language to the server once and records success in a
 * stored boolean. The static entry creates a helper that checks the flag. If the flag is unset,
 * the helper starts an UpdateUserMetaDataTask with itself as listener, and the success callback
 * sets the flag.
 */
package com.solveren.walk.serverconnection;

import android.content.Context;

import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Locale;

/**
 * This class works as follows:
 * 
 * 1. Call UploadLocaleHelper.ensureLocaleIsUploaded(context) on each onCreate
 * 2. This will trigger a server call to update the locale only if it wasn't already uploaded.
 *
 */
public class UploadLocaleHelper implements UpdateUserMetaDataTask.UserUpdateListener{

	
	private static final String KEY_UPLOADED_LOCALE = "KEY_UPLOADED_LOCALE";
	
	private Context context;
	private PreferenceFileHelper preferenceFileHelper;
	
	public static void ensureLocaleIsUploaded(Context context) {
		new UploadLocaleHelper(context).ensureLocaleIsUploaded();
	}

	private UploadLocaleHelper(Context context) {
		this.context = context;
		this.preferenceFileHelper = NoomWalkSettings.getPreferenceFileHelper(context);
	}
	
	private void ensureLocaleIsUploaded() {
		String country  = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		// The flag records that some locale was sent, not which one. Once it is true, no further
		// locale update is made.
		boolean sentLocaleToServer = preferenceFileHelper.getBoolean(KEY_UPLOADED_LOCALE, false);
		if (!sentLocaleToServer){
			UpdateUserMetaDataTask.update(context, new UpdateUserMetaDataRequest().putCountry(country).putLanguage(language), this);
		}
	}

	@Override
	public void onUpdateComplete() {
		preferenceFileHelper.setBoolean(KEY_UPLOADED_LOCALE, true);		
	}
	
	@Override
	public void onUpdateError() {
	}
}
