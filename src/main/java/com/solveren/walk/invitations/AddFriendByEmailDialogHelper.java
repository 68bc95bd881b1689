/*
 * Runs the find-a-friend-by-email flow: showDialog opens an input dialog, and the imported
 * EmailUtils checks the submitted address. A valid address is uploaded with UploadFriendsTask, and
 * an invalid one opens a retry dialog. The task gets this helper as its listener, so the outcome
 * lands in onFriendsUploadComplete or onFriendsUploadError. When no friend is found, a second
 * dialog offers to open an invitation email instead. All three dialogs are built on first use,
 * then kept in fields and reused.
 */
package com.solveren.walk.invitations;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.R;
import com.solveren.walk.serverconnection.UploadFriendsRequest;
import com.solveren.walk.serverconnection.UploadFriendsTask;
import com.solveren.walk.utils.FlurryHelper;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.lorbebex.common.android.utils.EmailUtils;

import java.util.ArrayList;

/**
 * Displays dialogs for finding friends on Noom Walk when they are invited by email.
 */
public class AddFriendByEmailDialogHelper implements UploadFriendsTask.UploadFriendsListener {

    private Context context;

    private NoomWalkDialog enterEmailDialog;
    private NoomWalkDialog invalidEmailDialog;
    private NoomWalkDialog inviteEmailDialog;

    public AddFriendByEmailDialogHelper(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // The input dialog and its single-line email keyboard settings are set up once; later
        // calls only show the cached instance again.
        if (enterEmailDialog == null) {
            enterEmailDialog = NoomWalkDialog.getInputDialog(context, R.string.invites_find_friend_by_email_dialog_hint, submitListener);
            enterEmailDialog.setText(R.string.invites_find_friend_by_email_dialog_title);
            enterEmailDialog.setPositiveButtonText(R.string.invites_find_friend_by_email_dialog_ok);

            EditText input = (EditText) enterEmailDialog.findViewById(R.id.dialog_input);
            input.setMinLines(1);
            input.setMaxLines(1);
            // The email variation asks the keyboard for an address layout, and min and max lines
            // of 1 keep the field to a single line.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        enterEmailDialog.show();
    }

    private void showInvalidEmailDialog() {
        if (invalidEmailDialog == null) {
            invalidEmailDialog = NoomWalkDialog.getDialogWithTwoButtons(context,
                    R.string.invites_find_friend_by_email_not_valid,
                    R.string.invites_find_friend_by_email_try_again,
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int choice) {
                            // positive button
                            if (choice == DialogInterface.BUTTON_POSITIVE) {
                                showDialog();
                            }
                            dialog.dismiss();
                        }

                    });
        }
        invalidEmailDialog.show();
    }

    private void showInviteEmailDialog() {
        if (inviteEmailDialog == null) {
            inviteEmailDialog = NoomWalkDialog.getDialogWithTwoButtons(context,
                    R.string.invites_find_friend_by_email_not_found_dialog_title,
                    R.string.invites_find_friend_by_email_not_found_dialog_ok,
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int choice) {
                            if (choice == DialogInterface.BUTTON_POSITIVE) {
                                // Flurry
                                FlurryHelper.logFlurryEvent(context, "Invite Email");
                                // Open email app
                                Intent intent = com.solveren.walk.utils.EmailUtils.createInvitationEmailIntent(context, null);
                                context.startActivity(intent);
                            }
                            dialog.dismiss();
                        }

                    });
        }
        inviteEmailDialog.show();
    }

    private void uploadEmailContact(String email) {
        ArrayList<String> friendIds = new ArrayList<String>();
        // The typed address goes in only as the value computeMD5 returns for it; the user's own
        // addresses travel separately through setUserEmails.
        friendIds.add(StringUtils.computeMD5(email));

        UploadFriendsRequest uploadRequest = new UploadFriendsRequest()
                .setNetworkId(null, UploadFriendsRequest.UploadType.EMAIL)
                .setUserEmails(com.solveren.walk.utils.EmailUtils.getUserEmails(context))
                .setNetworkFriendIds(friendIds);
        new UploadFriendsTask(context, this).execute(uploadRequest);
    }

    @Override
    public void onFriendsUploadComplete(int friendsFound) {
        // A count of 0 or below means no match, so the user is offered an invitation email; a
        // positive count reloads the people list before the success toast.
        if (friendsFound > 0) {
            PeopleManager.getInstance(context).reloadPeople();
            Toast.makeText(context, R.string.invites_find_friend_by_email_toast_success, Toast.LENGTH_LONG).show();
        } else {
            showInviteEmailDialog();
        }
    }

    /**
     * Callback for when there are any problems uploading the friend.
     */
    @Override
    public void onFriendsUploadError() {
        Toast.makeText(context, R.string.invites_find_friend_by_email_toast_try_later, Toast.LENGTH_LONG).show();
    }

    /**
     * Initialised as a field, so it is already set before the constructor body runs and before
     * showDialog hands it to getInputDialog.
     */
    private NoomWalkDialog.SubmitListener submitListener = new NoomWalkDialog.SubmitListener() {
        @Override
        public void onSubmit(String s) {
            if (EmailUtils.isValidEmailAddress(s)) {
                uploadEmailContact(s);
            } else {
                showInvalidEmailDialog();
            }
        }
    };
}
