/*
 * Adapts one Comment into a list row and offers a long-press delete when allowed. getView reuses a
 * recycled CommentRowView or creates one and binds the comment to it. A long press opens a confirm
 * dialog, and its positive button runs a DeleteCommentTask that reports to the same listener the
 * row was given.
 */
package com.solveren.walk.comments;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.solveren.walk.GenericListItem;
import com.solveren.walk.R;
import com.solveren.walk.utils.ui.NoomWalkDialog;

public class CommentItem implements GenericListItem, View.OnLongClickListener, DialogInterface.OnClickListener {

    private Comment comment;
    private Activity activity;
    private PostCommentTask.MessageSentListener messageSentListener;
    private boolean allowDelete;

    public CommentItem(Comment comment, Activity activity, PostCommentTask.MessageSentListener messageSentListener, boolean allowDelete) {
        this.comment = comment;
        this.activity = activity;
        this.messageSentListener = messageSentListener;
        this.allowDelete = allowDelete;
    }

    @Override
    public View getView(View view) {
        // The cast happens before the null check, which works because null casts fine; a recycled
        // view must be a CommentRowView.
        CommentRowView commentRowView = (CommentRowView) view;
        if (view == null) {
            commentRowView = new CommentRowView(activity);
        }
        commentRowView.setComment(comment, messageSentListener);
        // A long-press delete is only offered when allowDelete is true; a recycled row drops the
        // listener of the comment it showed before.
        if (allowDelete){
        	commentRowView.setOnLongClickListener(this); 
        } else {
        	commentRowView.setOnLongClickListener(null);
        }
        return commentRowView;
    }

    @Override
    public boolean isEnabled() {
        // The row reports itself as not enabled.
        return false;
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes, and the dialog is dismissed whichever button was
        // pressed.
        if (which == DialogInterface.BUTTON_POSITIVE){
            new DeleteCommentTask(activity, comment.getCommentId(), messageSentListener).execute();
        }
        dialog.dismiss();
    }

    @Override
    public boolean onLongClick(View v) {
        NoomWalkDialog.getDialogWithTwoButtons(activity, R.string.comment_delete_dialog_text,
                R.string.comment_delete_dialog_button_yes, R.string.comment_delete_dialog_button_cancel,
                this).show();
        // Returning false tells Android the long press was not consumed.
        return false;
    }
}
