/*
 * Holds one high-five push message: which comment or reply was high-fived, whose wall it is on,
 * and the recipient and sender as Person objects. createFromIntent builds it from the push
 * Intent's string extras, returning null for any type other than the two high-five types or when
 * the recipient or sender JSON cannot be parsed.
 */
package com.solveren.walk.gcm;

import android.content.Intent;

import com.solveren.walk.comments.Person;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HighFiveMessage {
	/**
	 * Unlike the other fields this one is not final and can be reassigned after construction.
	 */
	public MessageType messageType;
	public final String commentUuid;
	public final String replyUuid;
	public final String commentRecipientUuid;
	public final Person recipient;
	public final Person sender;
	
	public HighFiveMessage(
			MessageType messageType,
			String commentId, 
			String replyId, 
			String commentRecipientId, 
			Person recipient, 
			Person sender) 
	{
		this.messageType = messageType;
		this.commentUuid = commentId;
		this.replyUuid = replyId;
		this.commentRecipientUuid = commentRecipientId;
		this.recipient = recipient;
		this.sender = sender;
	}
	
	public static HighFiveMessage createFromIntent(MessageType messageType, Intent intent) 
	{
		HighFiveMessage hfm = null;
		// Any other message type yields null without reading the Intent.
		if (messageType == MessageType.HIGH_FIVED_COMMENT 
				|| messageType == MessageType.HIGH_FIVED_REPLY) {
			try {
				// The extra names follow the server's post/comment wording, matching the
				// MessageType identifiers: "postUuid" is the comment and "commentUuid" the reply.
				String commentId = intent.getStringExtra("postUuid");
				String commentRecipientId = intent.getStringExtra("postRecipientUuid");
				String replyId = intent.getStringExtra("commentUuid");
				// Recipient and sender arrive as JSON strings inside the extras and are parsed
				// into Person objects.
				Person recipient = Person.createFromJSONObject(new JSONObject(intent.getStringExtra("recipient")));
				Person sender = Person.createFromJSONObject(new JSONObject(intent.getStringExtra("sender")));
				hfm = new HighFiveMessage(messageType, commentId, replyId, commentRecipientId, recipient, sender);
			}
			catch (JSONException e)
			{
				// A parse failure is only logged, leaving hfm null for the caller.
				DebugUtils.debugLogException(HighFiveMessage.class.getSimpleName(), e);
			}
		}
		return hfm;
		
	}
}
