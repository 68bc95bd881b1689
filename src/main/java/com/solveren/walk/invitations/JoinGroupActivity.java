/*
 * Handles a join link whose URI carries "group" and "memberId" query parameters. It checks that
 * both are present and that the user is signed in, then runs JoinGroupTask. The outcome is shown
 * in a one-button dialog whose text names the group. Confirming that dialog rebuilds the parent
 * back stack and closes this screen.
 */
package com.solveren.walk.invitations;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.crashlytics.android.Crashlytics;
import com.solveren.walk.R;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

/**
 * Joins the group given in the intent data and displays a dialog with the group's name and the result.
 */
public class JoinGroupActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        String group = data.getQueryParameter("group");
        String memberId = data.getQueryParameter("memberId");

        // Missing parameters are logged to Crashlytics and the screen closes without a dialog; for
        // a URI with "?group=walkers" alone, memberId is null and this branch runs.
        if (group == null || memberId == null) {
            Exception exception = new IllegalStateException(getClass().getSimpleName() + ": group or memberId null");
            Crashlytics.logException(exception);
            exception.printStackTrace();
            finish();
        }
        else {
            NoomWalkSettings noomWalkSettings = new NoomWalkSettings(this);
            // A signed-out user gets a message naming the group, and no request is sent.
            if (!noomWalkSettings.isSignedIn()) {
                showMessageDialog(getString(R.string.join_group_not_signed_in, group));
            } else {
                // The task calls this listener on the main thread after the request ends, so the
                // callbacks can show dialogs directly.
                new JoinGroupTask(this, group, memberId, new JoinGroupTask.JoinGroupListener() {
                    @Override
                    public void onGroupJoined(String group, String memberId) {
                        showMessageDialog(getString(R.string.join_group_success, group));
                    }

                    @Override
                    public void onGroupJoinedFailed(String group, String memberId) {
                        showMessageDialog(getString(R.string.join_group_fail, group));
                    }
                }).execute();
            }
        }
    }

    private void showMessageDialog(String mainText) {
        NoomWalkDialog.getDialogWithButton(this, mainText,
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        navigateToParent();
                    }
                }
        ).show();
    }

    /**
     * Builds the parent intent declared for this activity and starts it together with its own
     * parent chain, so Back from there does not return to this finished screen.
     */
    private void navigateToParent() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(upIntent)
                .startActivities();

        finish();
    }


}
