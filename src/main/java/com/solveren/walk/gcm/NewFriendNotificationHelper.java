/*
 * Shows a notification when a friend joins, for FRIEND_JOINED push messages. handleMessage parses
 * the "friend" extra into a User and posts main-thread work that loads the friend's picture with
 * Picasso into this object and asks PeopleManager to reload people. When a Target callback fires
 * and notifications are enabled, it shows a notification that opens that friend's
 * UserDetailsActivity. dismissNotification cancels it by its fixed ID.
 */
package com.solveren.walk.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.walk.GCMIntentService;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.R;
import com.solveren.walk.User;
import com.solveren.walk.UserDetailsActivity;
import com.solveren.walk.settings.NoomWalkSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import org.json.JSONObject;

public class NewFriendNotificationHelper implements GCMIntentService.MessageHandler, Target {
	private Context context;
	private User friend;
	
	public NewFriendNotificationHelper(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean handleMessage(MessageType messageType, Intent intent) 
	{
		// Other message types return false, leaving them to other handlers.
		boolean handled = false;
		if (messageType == MessageType.FRIEND_JOINED) 
		{
			try {
				JSONObject friendJson = new JSONObject(intent.getStringExtra("friend"));
				friend = User.createFromJSONObject(friendJson);
			} catch (Exception e) {
				DebugUtils.debugLogException(NewFriendNotificationHelper.class.getSimpleName(), e);
				return handled;
			}

			Handler mainThreadHandler = new Handler(context.getMainLooper());
			mainThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Held in the shared pending set until one of the Target callbacks removes it.
					NotificationUtils.LOADING_TARGETS.add(NewFriendNotificationHelper.this);
					// Picasso calls back only for a picture: a sender without one gets the fallback icon.
					if (friend.getPictureUrl() == null)
					{
						// No picture URL goes straight to the fallback path, which still shows the
						// notification with the app icon.
						onBitmapFailed(null);
					}
					else
					{
						PicassoImageLoader.getPicasso(context)
							.load(friend.getPictureUrl())
							.placeholder(R.drawable.default_profile_photo)
							.into(NewFriendNotificationHelper.this);
					}

					// Force reload people
					PeopleManager.getInstance(context).reloadPeople();
				}
			});
			// True once the work is posted, regardless of whether a notification is shown.
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	public void onBitmapFailed(Drawable errorDrawable) 
	{
		NotificationUtils.LOADING_TARGETS.remove(this);
		Bitmap pictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
		NoomWalkSettings settings = new NoomWalkSettings(context);
		// The setting is checked only after the load, so a disabled setting still costs the
		// picture fetch and the people reload.
		if (settings.shouldShowNotifications()) 
		{
			showNotification(pictureBitmap);	
		}		
	}

	@Override
	public void onBitmapLoaded(Bitmap pictureBitmap, Picasso.LoadedFrom from) 
	{
		NotificationUtils.LOADING_TARGETS.remove(this);
		NoomWalkSettings settings = new NoomWalkSettings(context);
		if (settings.shouldShowNotifications()) 
		{
			showNotification(pictureBitmap);
		}		
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) 
	{
	}
	
	private void showNotification(Bitmap pictureBitmap) 
	{
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = UserDetailsActivity.getIntentForActivity(context, friend.getUserId());

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The back stack holds only the friend's details screen.
		stackBuilder.addNextIntent(resultIntent);
		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		
		// Unlike the comment and high-five handlers, no daytime defaults are set; the pattern {0,
		// 500} vibrates at once for 500 ms.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notification_icon_small)
		.setContentTitle(context.getString(R.string.friend_joined_notification_title, friend.getName()))
		.setAutoCancel(true)
		.setLargeIcon(pictureBitmap)
		.setContentText(context.getString(R.string.friend_joined_notification_text))
		.setContentIntent(resultPendingIntent)
		.setVibrate(new long[] { 0, 500 });

		// Sets an ID for the notification, so it can be updated
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One fixed ID, so a later friend-joined notification replaces an earlier one.
		mNotificationManager.notify(NotificationUtils.NEW_FRIEND_NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Cancels the friend-joined notification by its shared ID.
	 */
	public static void dismissNotification(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NotificationUtils.NEW_FRIEND_NOTIFICATION_ID);
	}
}
