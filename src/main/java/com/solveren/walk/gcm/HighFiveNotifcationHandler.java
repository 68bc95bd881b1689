/*
 * Turns a high-five push message into a system notification showing the sender's picture.
 * handleMessage parses the Intent into a HighFiveMessage and, when notifications are enabled,
 * posts work to the main thread that loads the sender picture with Picasso into this object, which
 * is itself the Picasso Target. Both Target callbacks remove this handler from
 * NotificationUtils.LOADING_TARGETS and post the notification, which opens the wall of the
 * high-fived comment's recipient. Each handleMessage call overwrites highFiveMessage, which the
 * callbacks read later.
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

import com.solveren.walk.GCMIntentService;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lorbebex.common.android.utils.PicassoImageLoader;

public class HighFiveNotifcationHandler implements GCMIntentService.MessageHandler, Target 
{
	private Context context;
	private HighFiveMessage highFiveMessage;
	
	public HighFiveNotifcationHandler(Context context) 
	{
		this.context = context;
	}

	@Override
	public boolean handleMessage(MessageType messageType, Intent intent) 
	{
		// Returns true for every message that parses, even when notifications are turned off and
		// nothing is shown.
		boolean handled = true;
		
		highFiveMessage = HighFiveMessage.createFromIntent(messageType, intent);
		if (highFiveMessage == null) 
		{
			handled = false;
		} 
		else 
		{
			NoomWalkSettings settings = new NoomWalkSettings(context);
			
			if (settings.shouldShowNotifications()) 
			{
				// Picasso's into() must be called on the main thread, so the load is posted to the
				// main looper.
				Handler mainThreadHandler = new Handler(context.getMainLooper());
				mainThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Keeps this target referenced while the load is pending, since Picasso
						// holds its targets only weakly.
						NotificationUtils.LOADING_TARGETS.add(HighFiveNotifcationHandler.this);
						// Picasso calls back only for a picture: a sender without one gets the fallback icon.
						if (highFiveMessage.sender.getPictureUrl() == null)
						{
							onBitmapFailed(null);
						}
						else
						{
							PicassoImageLoader.getPicasso(context)
								.load(highFiveMessage.sender.getPictureUrl())
								.placeholder(R.drawable.default_profile_photo)
								.into(HighFiveNotifcationHandler.this);
						}
					}
				});
			}
		}
		
		return handled;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) 
	{
		// Leaves the pending set before the notification is shown, whether or not the load
		// succeeded.
		NotificationUtils.LOADING_TARGETS.remove(this);
		// The app icon stands in when the sender has no picture URL or the picture failed to load.
		Bitmap pictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
		showNotification(pictureBitmap);	
	}

	@Override
	public void onBitmapLoaded(Bitmap pictureBitmap, Picasso.LoadedFrom from) 
	{
		NotificationUtils.LOADING_TARGETS.remove(this);
		showNotification(pictureBitmap);		
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) 
	{
	}
	
	private void showNotification(Bitmap pictureBitmap)
	{
		// The sender's name fills the placeholder in the high-five text, used as both ticker and
		// body.
		String titleText = context.getString(R.string.notification_high_five_text, highFiveMessage.sender.getName());

		PendingIntent resultPendingIntent = NotificationUtils.getIntentToOpenUserWall(context, highFiveMessage.commentRecipientUuid);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notification_icon_small)
		.setContentTitle(context.getString(R.string.notification_high_five_title))
		.setTicker(titleText)
		.setAutoCancel(true)
		.setLargeIcon(pictureBitmap)
		.setContentText(titleText)
		.setContentIntent(resultPendingIntent)
		.setDefaults(NotificationUtils.getDaytimeAppropriateDefaults(true));

		// Sets an ID for the notification, so it can be updated
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed ID, so a new high five replaces any earlier high-five notification.
		mNotificationManager.notify(NotificationUtils.NEW_HIGH_FIVE_NOTIFICATION_ID, mBuilder.build());		
	}
}
