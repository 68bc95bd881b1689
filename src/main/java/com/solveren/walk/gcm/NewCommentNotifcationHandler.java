/*
 * Shows a notification for a NEW_COMMENT push message, with the author's picture as the large
 * icon. handleMessage parses the "post" extra into a Comment, then on the main thread loads the
 * author picture with Picasso into this object; the Target callbacks check the notification
 * setting and build the notification. A comment whose text equals the high-five marker is shown as
 * a step-count high five instead of its text. All such notifications share one ID, which
 * dismissNotification cancels.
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
import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.comments.Comment;
import com.solveren.walk.comments.CommentRowView;
import com.solveren.walk.comments.PostCommentTask;
import com.solveren.walk.settings.NoomWalkSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentNotifcationHandler implements GCMIntentService.MessageHandler, Target 
{
	private Context context;
	private Comment comment;
	
	public NewCommentNotifcationHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(MessageType messageType, Intent intent) 
	{
		// Other message types return false so another handler can take them.
		boolean handled = false;
		if (messageType == MessageType.NEW_COMMENT) 
		{
			try {
				comment = Comment.createFromJSONObject(new JSONObject(intent.getStringExtra("post")));
			}
			catch (JSONException e)
			{
				DebugUtils.debugLogException(NewCommentNotifcationHandler.class.getSimpleName(), e);
				// An unparsable comment is logged and reported as not handled.
				return handled;
			}
			Handler mainThreadHandler = new Handler(context.getMainLooper());
			mainThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Any exception in the posted work is caught and printed so it does not escape
					// onto the main thread.
					try {
						NotificationUtils.LOADING_TARGETS.add(NewCommentNotifcationHandler.this);
						// Picasso calls back only for a picture: a sender without one gets the fallback icon.
						if (comment.getAuthor().getPictureUrl() == null)
						{
							onBitmapFailed(null);
						}
						else
						{
							PicassoImageLoader.getPicasso(context)
								.load(comment.getAuthor().getPictureUrl())
								.placeholder(R.drawable.default_profile_photo)
								.into(NewCommentNotifcationHandler.this);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Reported as handled as soon as the work is posted, before the picture loads or the
			// notification setting is checked.
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	public void onBitmapFailed(Drawable errorDrawable) 
	{
		NotificationUtils.LOADING_TARGETS.remove(this);
		Bitmap pictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
		// The notification setting is checked only after loading, so the picture is fetched even
		// when nothing will be shown.
		NoomWalkSettings settings = new NoomWalkSettings(context);
		if (settings.shouldShowNotifications()) 
		{
			showNewCommentNotification(pictureBitmap);	
		}		
	}

	@Override
	public void onBitmapLoaded(Bitmap pictureBitmap, Picasso.LoadedFrom from) 
	{
		NotificationUtils.LOADING_TARGETS.remove(this);
		NoomWalkSettings settings = new NoomWalkSettings(context);
		if (settings.shouldShowNotifications()) 
		{
			showNewCommentNotification(pictureBitmap);
		}		
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) 
	{
	}
	
	private void showNewCommentNotification(Bitmap pictureBitmap) 
	{
		String title = context.getString(R.string.notification_comment_title, comment.getAuthor().getName());
		String ticker = context.getString(R.string.notification_comment_text, comment.getAuthor().getName(), comment.getText());
		String text = comment.getText();

		// For a high-five comment the title becomes the high-five title, and body and ticker name
		// the author, the formatted step count and its unit; the count uses the default locale,
		// e.g. 12345 shows as "12,345" in a US locale.
		if (PostCommentTask.HIGH_FIVE_MESSAGE.equals(comment.getText()))
		{
			String steps_units = context.getString(CommentRowView.getResourceForStepType(comment.getStepsType()));
			title = context.getString(R.string.notification_high_five_title);
			text = context.getString(R.string.notification_high_five_steps_text, comment.getAuthor().getName(), NumberFormat.getInstance().format(comment.getSteps()), steps_units);
			ticker = text;
		}
		
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, HomeActivity.class);
		// HomeActivity receives the comment id under the "postId" extra.
		resultIntent.putExtra("postId", comment.getCommentId());

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The stack holds only HomeActivity, so going back from it leaves the app.
		stackBuilder.addNextIntent(resultIntent);
		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		
		// Tapping opens HomeActivity and, through auto-cancel, removes the notification.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notification_icon_small)
		.setContentTitle(title)
		.setTicker(ticker)
		.setAutoCancel(true)
		.setLargeIcon(pictureBitmap)
		.setContentText(text)
		.setContentIntent(resultPendingIntent)
		.setDefaults(NotificationUtils.getDaytimeAppropriateDefaults(true));

		// Sets an ID for the notification, so it can be updated
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing one ID means a newer comment replaces the previous comment notification.
		mNotificationManager.notify(NotificationUtils.NEW_COMMENT_NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Cancels the shared comment notification, e.g. once the user has seen the comments.
	 */
	public static void dismissNotification(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NotificationUtils.NEW_COMMENT_NOTIFICATION_ID);
	}
}
