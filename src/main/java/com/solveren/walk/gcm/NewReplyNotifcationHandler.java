/*
 * Turns a NEW_REPLY push message into a status-bar notification whose large icon is the reply
 * author's picture. handleMessage parses the reply and the owner of the wall it was posted on into
 * fields. It then posts work to the main thread, which registers this object in
 * NotificationUtils.LOADING_TARGETS and asks Picasso for the picture. onBitmapLoaded or
 * onBitmapFailed unregisters it and, if the user's settings allow notifications, calls
 * showNewReplyNotification, which reads those fields. The fields therefore must stay set from
 * parsing until one of the callbacks runs.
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
import com.solveren.walk.comments.Person;
import com.solveren.walk.comments.Reply;
import com.solveren.walk.settings.NoomWalkSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import org.json.JSONObject;

public class NewReplyNotifcationHandler implements GCMIntentService.MessageHandler, Target {

	/**
	 * Written by handleMessage and read later by showNewReplyNotification from a Picasso callback,
	 * so this instance holds only one pending reply at a time.
	 */
	private Reply reply;
	private Person recipient;

	private Context context;

	public NewReplyNotifcationHandler(Context context) {
		this.context = context;
	}

	/**
	 * Returns false for other message types and for extras that fail to parse. It returns true as
	 * soon as the picture load is posted, before any notification is shown.
	 */
	@Override
    public boolean handleMessage(MessageType messageType, Intent intent) {
		boolean isHandled = false;

        if (messageType == MessageType.NEW_REPLY) {
        	// Any exception while reading either extra ends handling with false and shows no
        	// notification.
        	try {
        		JSONObject replyJson = new JSONObject(intent.getStringExtra("comment"));
				reply = Reply.createFromJSONObject(replyJson);
				JSONObject recipientJson = new JSONObject(intent.getStringExtra("recipient"));
				recipient = Person.createFromJSONObject(recipientJson);

			} catch (Exception e) {
				DebugUtils.debugLogException(NewReplyNotifcationHandler.class.getSimpleName(), e);
				return isHandled;
			}

		    // Picasso requires into() on the main thread, and LOADING_TARGETS is a plain HashSet
		    // touched only there, so the work is posted to the main looper instead of running on
		    // the calling thread.
		    Handler handler = new Handler(context.getMainLooper());
		    handler.post(new Runnable() {
			    @Override
			    public void run() {
				    try {

		                NotificationUtils.LOADING_TARGETS.add(NewReplyNotifcationHandler.this);
		                // Picasso calls back only for a picture: a sender without one gets the fallback icon.
		                if (reply.getAuthor().getPictureUrl() == null) {
		                	onBitmapFailed(null);
		                } else {
			                PicassoImageLoader.getPicasso(context)
			                        .load(reply.getAuthor().getPictureUrl())
			                        .placeholder(R.drawable.default_profile_photo)
			                        .into(NewReplyNotifcationHandler.this);
		                }

	                } catch (Exception e) {
		                e.printStackTrace();
	                }
			    }
		    });
		    isHandled = true;
        }

		return isHandled;
	}

	/**
	 * Also called directly for authors with no picture URL. The passed drawable is ignored and the
	 * app's notification icon is decoded as the large icon.
	 */
	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
        NotificationUtils.LOADING_TARGETS.remove(this);
        Bitmap pictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        NoomWalkSettings settings = new NoomWalkSettings(context);
        if (settings.shouldShowNotifications()) {
            showNewReplyNotification(pictureBitmap);
        }
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        NotificationUtils.LOADING_TARGETS.remove(this);
        NoomWalkSettings settings = new NoomWalkSettings(context);
        if (settings.shouldShowNotifications()) {
            showNewReplyNotification(bitmap);
        }
	}

	@Override
	public void onPrepareLoad(Drawable drawable) { }

    /**
     * Cancels whatever notification is posted under NEW_REPLY_NOTIFICATION_ID, and does nothing if
     * none is showing.
     */
    public static void dismissNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationUtils.NEW_REPLY_NOTIFICATION_ID);
    }

	/**
	 * When the wall owner's uid equals the stored user uuid, the own-wall title is formatted with
	 * only the author's name; otherwise it uses both the author's and the wall owner's names.
	 * Posting under the fixed NEW_REPLY_NOTIFICATION_ID replaces an earlier reply notification
	 * instead of adding another. Sound, vibration and lights are added only during daytime hours,
	 * and a tap removes the notification.
	 */
	private void showNewReplyNotification(Bitmap bitmapIcon) {
        String title;
        NoomWalkSettings settings = new NoomWalkSettings(this.context);
        String myUuid = settings.getUserUuid();
        // recipient's uid must be non-null, since equals is called on it.
        boolean isMyWall = recipient.getUid().equals(myUuid);
        if (isMyWall) {
            title = this.context.getString(R.string.notification_reply_title_own_wall, reply.getAuthor().getName());
        } else {
            title = this.context.getString(R.string.notification_reply_title_other_wall, reply.getAuthor().getName(), recipient.getName());
        }
		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent resultPendingIntent =
				NotificationUtils.getIntentToOpenUserWall(this.context, recipient.getUid());

        String text = reply.getText();
        String ticker = this.context.getString(R.string.notification_comment_text, reply.getAuthor().getName(), reply.getText());

		// Initializes NotificationCompat.Builder
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this.context)
						.setSmallIcon(R.drawable.notification_icon_small)
						.setContentTitle(title)
						.setTicker(ticker)
						.setAutoCancel(true)
						.setLargeIcon(bitmapIcon)
						.setContentText(text) // the message to display.
						.setContentIntent(resultPendingIntent) // start your activity when user clicks notification.
						.setDefaults(NotificationUtils.getDaytimeAppropriateDefaults(true));

		// Gets an instance of the NotificationManager service
		NotificationManager notifyMgr =
				(NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds an anonymous Notification object from the builder, and passes it to the NotificationManager
		notifyMgr.notify(NotificationUtils.NEW_REPLY_NOTIFICATION_ID, notificationBuilder.build());
	}
}
