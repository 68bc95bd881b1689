/*
 * Sends one background JSON request for an action on a single comment and reports the outcome to a
 * MessageSentListener. The request URL is the user's server URL followed by "/post/", the comment
 * id, "/" and the given path. On the UI thread, a non-null response goes to onMessageSent with a
 * null error, and a null response goes to onMessageFailed with a localized failure text.
 */
package com.solveren.walk.comments;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.R;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class BaseCommentTask extends AsyncTask<Void, Void, String>{

    private final Context context;
    private final String commentId;
    /**
     * Never null-checked in onPostExecute, so callers must pass a listener.
     */
    private PostCommentTask.MessageSentListener messageSentListener;

    private final String path;

    public BaseCommentTask(Context context, String commentId, PostCommentTask.MessageSentListener messageSentListener, String path) {
        this.context = context;
        this.commentId = commentId;
        this.messageSentListener = messageSentListener;
        this.path = path;
    }

    @Override
    protected String doInBackground(Void... voids) {
        final String result = FileDownloadUtils.executeJsonRequest(getUrl(), null);
        DebugUtils.debugLog("NoomWalkServerConnection", "response: " + result);
        return result;
    }

    /**
     * For example, comment id "c1" and path "p" give the user URL followed by "/post/c1/p".
     */
    private String getUrl() {
        StringBuilder sb = new StringBuilder(NoomWalkServerConnection.getUrlForUser(context));
        sb.append("/post/");
        sb.append(commentId);
        sb.append("/");
        sb.append(path);
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // The response string is passed as the comment id argument of onMessageSent.
        if (response != null) {
            messageSentListener.onMessageSent(response, null);
        } else {
            messageSentListener.onMessageFailed(context.getString(R.string.comment_send_failed));
        }
    }
}
