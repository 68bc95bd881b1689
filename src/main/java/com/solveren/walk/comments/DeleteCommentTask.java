/*
 * Builds a BaseCommentTask for one comment with the action string "delete" and the given listener.
 */
package com.solveren.walk.comments;

import android.content.Context;

public class DeleteCommentTask extends BaseCommentTask {
    public DeleteCommentTask(Context context, String commentId, PostCommentTask.MessageSentListener messageSentListener) {
        super(context, commentId, messageSentListener, "delete");
    }
}
