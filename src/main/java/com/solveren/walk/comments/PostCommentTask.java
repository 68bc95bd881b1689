/*
 * Sends a new comment to a recipient in the background. The JSON body carries the text and, when
 * both are valid, the step count and step type. On the main thread it picks a confirmation message
 * and notifies the listener if one is set. Nested MessageSentListener is the callback type that
 * the other comment tasks and CommentRowView also use.
 */
package com.solveren.walk.comments;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.R;
import com.solveren.walk.StepCountType;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentTask extends AsyncTask<Void, Void, String> {

    /**
     * Compared with equals here and in CommentRowView; comments whose text is exactly this string
     * are shown and confirmed as high-fives.
     */
    public static final String HIGH_FIVE_MESSAGE = "High five!";
    private final Context context;
    private final String recipientId;
    private final int steps;
    private final StepCountType stepsType;
    private final String text;
    /**
     * Not final: setMessageSentListener may swap or clear it before the task finishes. A null
     * listener makes the result go unreported.
     */
    private MessageSentListener messageSentListener;

    public PostCommentTask(Context context, String recipientId, String text, int steps, StepCountType stepsType, MessageSentListener messageSentListener) {
        this.context = context;
        this.recipientId = recipientId;
        this.text = text;
        this.steps = steps;
        this.stepsType = stepsType;
        this.messageSentListener = messageSentListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = FileDownloadUtils.executeJsonRequest(getUrl(), getJsonRequest());
        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
        return response;
    }

    private String getUrl() {
        StringBuilder url = new StringBuilder(NoomWalkServerConnection.getUrlForUser(context));

        // For recipient r1 the URL is the user URL followed by "/sendPostTo/r1".
        url.append("/sendPostTo/");
        url.append(recipientId);

        return url.toString();
    }

    private String getJsonRequest() {
        // Stays null if building the JSON throws.
        String request = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("text", text);

            // Steps and type are sent together or not at all. Steps -1 or a null type sends only
            // the text.
            if (steps >= 0 && stepsType != null) {
                jsonData.put("steps", steps);
                jsonData.put("type", stepsType.getJsonName());
            }

            request = jsonData.toString();
        } catch (JSONException e) {
            DebugUtils.debugLogException(PostReplyTask.class.getSimpleName(), e);
        }
        return request;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // Any non-null response counts as success. The raw body is passed as the first argument to
        // onMessageSent.
        if (response != null) {
            int messageId = R.string.comment_sent;
            if (HIGH_FIVE_MESSAGE.equals(text)) {
                messageId = R.string.comment_sent_high_fived;
            }

            if (messageSentListener != null) {
                messageSentListener.onMessageSent(response, context.getString(messageId));
            }
        } else {
           if (messageSentListener != null) {
                messageSentListener.onMessageFailed(context.getString(R.string.comment_send_failed));
            }
        }
    }

    public void setMessageSentListener(MessageSentListener messageSentListener) {
        this.messageSentListener = messageSentListener;
    }

    /**
     * onMessageSent receives the server's response body and a message for the user;
     * onMessageFailed receives only the message.
     */
    public interface MessageSentListener {
        void onMessageSent(String commentId, String message);

        void onMessageFailed(String message);
    }
}
