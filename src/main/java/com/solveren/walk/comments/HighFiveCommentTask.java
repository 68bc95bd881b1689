/*
 * Builds a BaseCommentTask for one comment with the action string "highfive" and the given
 * listener.
 */
package com.solveren.walk.comments;

import android.content.Context;

public class HighFiveCommentTask extends BaseCommentTask {
    public HighFiveCommentTask(Context context, String commentId, PostCommentTask.MessageSentListener messageSentListener) {
        super(context, commentId, messageSentListener, "highfive");
    }
}
