/*
 * Sends a high-five for one reply in the background and reports the result on the main thread. The
 * request has no body. Its URL is built from the current user's URL, the parent comment's id and
 * the reply's id. A null response counts as failure.
 */
package com.solveren.walk.comments;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.R;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class HighFiveReplyTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String replyId;
    private final String commentId;
    /**
     * Must be non-null: onPostExecute calls it without checking.
     */
    private PostCommentTask.MessageSentListener messageSentListener;

    public HighFiveReplyTask(Context context, String commentId, String replyId, PostCommentTask.MessageSentListener messageSentListener) {
        this.context = context;
        this.commentId = commentId;
        this.replyId = replyId;
        this.messageSentListener = messageSentListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = FileDownloadUtils.executeJsonRequest(getUrl(), null);
        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
        return response;
    }

    private String getUrl() {
        // For comment c1 and reply r1 this gives the user URL followed by
        // "/post/c1/comment/r1/highfive".
        StringBuilder url = new StringBuilder(NoomWalkServerConnection.getUrlForUser(context));
        url.append("/post/");
        url.append(commentId);
        url.append("/comment/");
        url.append(replyId);
        url.append("/highfive");
        return url.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // Success passes the raw response body and a high-five confirmation to the listener.
        // Failure passes only a generic send-failed message.
        if (response != null) {
            messageSentListener.onMessageSent(response, context.getString(R.string.comment_sent_high_fived));
        } else {
            messageSentListener.onMessageFailed(context.getString(R.string.comment_send_failed));
        }
    }
}
