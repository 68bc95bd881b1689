/*
 * Fetches a user's posts in the background and turns the "result" array of the JSON response into
 * Comment objects. On the main thread it hands the list, or a loading-failed message, to the
 * CommentsLoadedListener. A failed request and a response that cannot be parsed end in the same
 * failure callback.
 */
package com.solveren.walk.comments;

import android.content.Context;
import android.os.AsyncTask;

import com.solveren.walk.R;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;
import com.lorbebex.common.android.file.FileDownloadUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCommentsTask extends AsyncTask<Void, Void, List<Comment>> {

    private Context context;
    private String userId;
    private CommentsLoadedListener commentsLoadedListener;

    public LoadCommentsTask(Context context, String userId, CommentsLoadedListener commentsLoadedListener) {
        this.context = context;
        this.userId = userId;
        this.commentsLoadedListener = commentsLoadedListener;
    }

    @Override
    protected List<Comment> doInBackground(Void... params) {
        List<Comment> comments = null;
        // The user id is appended directly after the base URL; no separator is added here.
        String url = NoomWalkServerConnection.getBaseUrl(context) + userId + "/posts";
        String response = FileDownloadUtils.executeJsonRequest(url, null);
        if (response != null) {
            DebugUtils.debugLog("NoomWalkServerConnection", "response: " + response);
            try {
                JSONObject json = new JSONObject(response);
                // If the body is not an object with a "result" array, the exception is logged and
                // comments stays null, which onPostExecute reports as a failure.
                comments = Comment.createFromJsonArray(json.getJSONArray("result"));
            } catch (JSONException e) {
                DebugUtils.debugLogException(LoadCommentsTask.class.getSimpleName(), e);
            }
        }
        return comments;
    }

    @Override
    protected void onPostExecute(List<Comment> comments) {
        super.onPostExecute(comments);

        // An empty list is a successful load; only null means failure.
        if (comments != null) {
            commentsLoadedListener.onCommentsLoaded(comments);
        } else {
            commentsLoadedListener.onCommentsFailedLoading(context.getString(R.string.comment_loading_failed));
        }
    }

    /**
     * Both callbacks run on the main thread from onPostExecute.
     */
    public interface CommentsLoadedListener {
        void onCommentsLoaded(List<Comment> comments);
        void onCommentsFailedLoading(String message);
    }
}
