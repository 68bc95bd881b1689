/*
 * Posts reply text under an existing comment in the background and tells the listener on the main
 * thread. The JSON body holds only the text. Any non-null response counts as sent; null counts as
 * failed.
 */
package com.solveren.walk.comments;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.R;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostReplyTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    /**
     * Id of the comment being replied to; CommentRowView passes its comment's id.
     */
    private final String parentId;
    private final String text;
    /**
     * Must be non-null: onPostExecute calls it without checking.
     */
    private PostCommentTask.MessageSentListener messageSentListener;

    public PostReplyTask(Context context, String parentId, String text, PostCommentTask.MessageSentListener messageSentListener) {
        this.context = context;
        this.parentId = parentId;
        this.text = text;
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

        // For parent c1 the URL is the user URL followed by "/post/c1/reply".
        url.append("/post/");
        url.append(parentId);
        url.append("/reply");

        return url.toString();
    }

    private String getJsonRequest() {
        // Stays null if building the JSON throws.
        String request = null;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("text", text);
            request = jsonData.toString();
        } catch (JSONException e) {
            DebugUtils.debugLogException(PostReplyTask.class.getSimpleName(), e);
        }
        return request;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (response != null) {
            // Like the other comment tasks, the raw response body goes to the listener with a
            // reply-sent message.
            messageSentListener.onMessageSent(response, context.getString(R.string.reply_sent));
        } else {
            messageSentListener.onMessageFailed(context.getString(R.string.comment_send_failed));
        }
    }
}
