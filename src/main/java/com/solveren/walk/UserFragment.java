/*
 * Shows one user's name, photo and step statistics in a list header, with the comments posted to
 * that user as list rows below. onViewCreated must run before setUser, because setUser relies on
 * the settings, the statistics adapter and the fragment's view that it sets up. Comments come from
 * a LoadCommentsTask that reports back to onCommentsLoaded or onCommentsFailedLoading. While a
 * load runs, a loading footer sits at the end of the list, and onResume reads the footer count to
 * tell whether a load is already running. Posts come from the high-five button or the input dialog
 * through a PostCommentTask, and any sent message or deleted comment triggers a reload.
 */
package com.solveren.walk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.comments.Comment;
import com.solveren.walk.comments.CommentItem;
import com.solveren.walk.comments.LoadCommentsTask;
import com.solveren.walk.comments.PostCommentTask;
import com.solveren.walk.login.SignInActivity;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.share.ShareStepRecordActivity;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import java.util.List;

/**
 * 
 * A fragment used to show a user, their statistics and the comments posted to them.
 */

public class UserFragment extends ListFragment implements LoadCommentsTask.CommentsLoadedListener, PostCommentTask.MessageSentListener, View.OnTouchListener,  NoomWalkDialog.SubmitListener, View.OnClickListener {

	public static final String EXTRA_USER_ID = "extra_user_id";
    private MultiViewListAdapter adapter;
    /**
     * Inflated once and reused as the list footer; it is attached only while a visible load is
     * running.
     */
    private View commentsLoadingView;
    protected User user; // We reference to the user because we want to reload the comments when the fragment resumes.
    /**
     * At most one load runs at a time, because loadComments cancels the previous task before
     * starting a new one.
     */
    private LoadCommentsTask loadCommentsTask;
    /**
     * Only the latest post is kept; an earlier task is detached from this fragment before a new
     * one replaces it.
     */
    private PostCommentTask postCommentTask;

    private StepStatisticsView statisticsView;
    private StepStatsAdapter statisticsAdapter;
    /**
     * Set in onViewCreated, so setUser, onResume and onClick must not run before the view exists.
     */
    protected NoomWalkSettings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = new NoomWalkSettings(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is added before the list adapter is set further down, since older ListView
        // versions reject headers added after setAdapter.
        View header = inflater.inflate(R.layout.user_fragment_header, null);
        getListView().addHeaderView(header);
        commentsLoadingView = inflater.inflate(R.layout.loading_list_view, null);


        statisticsView = (StepStatisticsView) view.findViewById(R.id.statistics_stats_flipper);

        // A high five is an ordinary comment with a fixed text, so it also carries whichever
        // statistic card is visible at the time.
        View.OnClickListener onHighFiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(PostCommentTask.HIGH_FIVE_MESSAGE);
            }
        };
        View.OnClickListener onShareStepsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) { // selection of steps
                Intent intent = new Intent(getActivity(), ShareStepRecordActivity.class);
                intent.putExtra("launchMethod", ShareStepRecordActivity.LaunchMethod.STEP_CARD.name());
                // The tag must not be null. It is compared by exact class, and the stepCountType
                // extra is added only for a StepCountType tag; any other tag sends only the launch
                // method.
                Object dataFromView = v.getTag();
                if (dataFromView.getClass() == StepCountType.class) {
                    intent.putExtra("stepCountType", ((StepCountType)dataFromView).name());
                }
                startActivity(intent);
            }
        };
        statisticsAdapter = new StepStatsAdapter(getActivity(), onHighFiveClickListener, onShareStepsClickListener, statisticsView);
        statisticsView.setAdapter(statisticsAdapter);
        // The touch listener keeps the list and the home activity from taking swipes meant for the
        // statistics cards.
        statisticsView.setOnTouchListener(this);

        adapter = new MultiViewListAdapter(getActivity());
        getListView().setAdapter(adapter);
    }





    /**
     * Stores the user before anything else, because loadComments callbacks and
     * initializeMessageInput read this.user. Comments load only for signed-in users and show the
     * footer spinner, while the name, statistics, message hint and photo are filled in every time.
     */
    public void setUser(User user) {
        this.user = user;

        if (settings.isSignedIn()) {
            loadComments(user.getUserId(), true);
        }

        final TextView nameTextView = ((TextView) getView().findViewById(R.id.statistics_user_name));
        nameTextView.setText(user.getName());

        statisticsAdapter.setStatistics(user.getStatistics());
        updateStats();

        initializeMessageInput();

        final ImageView photoImageView = ((ImageView) getView().findViewById(R.id.statistics_user_photo));

        // The default profile photo is shown until the picture URL has loaded.
        PicassoImageLoader.getPicasso(getActivity())
                .load(user.getPictureUrl())
                .placeholder(R.drawable.default_profile_photo)
                .into(photoImageView);
    }

    /**
     * Lets the activity monitor check for a date change and restore its step count before the
     * statistic cards are redrawn.
     */
    public void updateStats(){
    	ActivityMonitorController.getInstance(getActivity()).checkForDateChangeAndRestoreStepCount();
    	statisticsAdapter.notifyDataSetChanged();
    }

    /**
     * Cancelling the running task first ensures that a stale result cannot overwrite a newer one.
     * showLoadingInList is false after a post or delete, so the list refreshes in place without a
     * spinner.
     */
    protected void loadComments(String userId, boolean showLoadingInList) {
        if (loadCommentsTask != null) {
            loadCommentsTask.cancel(true);
            loadCommentsTask = null;
        }

        // The footer is removed again in onCommentsLoaded, onCommentsFailedLoading or onStop.
        if (showLoadingInList) {
            // Show the loading indicator at the end of the list
            getListView().addFooterView(commentsLoadingView);
            commentsLoadingView.setVisibility(View.VISIBLE);
        }

        loadCommentsTask = new LoadCommentsTask(getActivity(), userId, this);
        loadCommentsTask.execute();
    }


    @Override
    public void onResume() {
        super.onResume();

        // A footer is present only while a load is running, so a count of zero avoids starting a
        // second load. user stays null until setUser has been called.
        if (settings.isSignedIn() && user != null && getListView().getFooterViewsCount() == 0) {
            loadComments(user.getUserId(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (loadCommentsTask != null) {
            loadCommentsTask.cancel(true);
            loadCommentsTask = null;
            // The cancelled load never reports back, so its footer goes here and onResume loads again.
            getListView().removeFooterView(commentsLoadingView);
        }

        // Clears the pending post's listener so this stopped fragment is no longer its listener.
        if (postCommentTask != null) {
            postCommentTask.setMessageSentListener(null);
        }
    }

    @Override
    public void onCommentsLoaded(List<Comment> comments) {
        // The activity might not be bound anymore (the user might have pressed the back/home button)
        try {
            // Clearing first makes the result replace the list rather than append to it. Each row
            // gets this fragment as its listener so that deletions also trigger a reload.
            adapter.clear();
            getListView().removeFooterView(commentsLoadingView);
            for (Comment comment : comments) {
                adapter.add(new CommentItem(comment, getActivity(), this, allowDeletingComments()));
            }
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            // Log the exception and ignore it, the activity is not attached.
            DebugUtils.debugLogException(UserFragment.class.getName(), e);
        }
    }

    /**
     * Returns false here, so comment rows offer no long-press delete; subclasses can return true
     * to allow it.
     */
    protected boolean allowDeletingComments() {
        return false;
    }

    @Override
    public void onCommentsFailedLoading(String errorMessage) {
        getListView().removeFooterView(commentsLoadingView);
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Reloads without the footer spinner. A non-null error message is shown even though the send
     * itself succeeded.
     */
    @Override
    public void onMessageSent(String commentId, String errorMessage) {
        loadComments(user.getUserId(), false);
        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMessageFailed(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The view is looked up in the activity, not in the fragment view. The input is a TextView
     * that shows the hint as its text and acts as a button that opens the dialog through onClick.
     */
    protected void initializeMessageInput() {
        TextView messageInput = (TextView) getActivity().findViewById(R.id.message_input);
        String commentHint = getActivity().getString(R.string.comment_add_note_for, user.getFirstName());
        messageInput.setText(commentHint);
        messageInput.setOnClickListener(this);
    }

    /**
     * Empty comments are ignored. Each post records the visible statistic type and its step count,
     * for example WEEK with 52000 steps.
     */
    private void sendComment(String comment) {
        if (!StringUtils.isEmpty(comment)) {
            final StepCountType selectedStepType = getVisibleStepType();
            int steps = getStepCountForType(selectedStepType);
            if (postCommentTask != null) {
                postCommentTask.setMessageSentListener(null);
            }
            postCommentTask = new PostCommentTask(getActivity(), user.getUserId(), comment, steps, selectedStepType, this);
            postCommentTask.execute();
        }
    }

    private StepCountType getVisibleStepType() {
        // Maps the position of the card currently shown to its step type through the adapter.
        return statisticsAdapter.getTypeForPosition(statisticsView.getCurrentItem());
    }

    /**
     * Returns -1 when the type, the user or the statistics are missing, or for an unhandled type.
     * RECORD uses the total of the first record day. For example, TODAY with 8000 steps today
     * gives 8000.
     */
    private int getStepCountForType(StepCountType stepCountType) {
        final int result;
        if (stepCountType == null || user == null || user.getStatistics() == null) {
            result = -1;
        } else {
            StepStatistics statistics = user.getStatistics();
            switch (stepCountType) {
                case TODAY:
                    result = statistics.getStepsToday();
                    break;
                case WEEK:
                    result = statistics.getStepsLastWeek();
                    break;
                case ALL_TIME:
                    result = statistics.getStepsAllTime();
                    break;
                case RECORD:
                    result = statistics.getRecordDays().get(0).getTotalStepCount();
                    break;
                default:
                    result = -1;
            }
        }
        return result;
    }

    protected StepStatsAdapter getStatsAdapter() {
        return statisticsAdapter;
    }

    /**
     * Returns false so the statistics view still handles the touch itself; the calls before that
     * only stop the parents from intercepting the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getListView() != null) {
            getListView().requestDisallowInterceptTouchEvent(true);
        }
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).blockTouchEvent();
        }
        return false;
    }

	@Override
	public void onClick(View v) {
		// Signed-out users get a sign-in prompt whose positive button opens SignInActivity; either
		// button dismisses it. Signed-in users get an input dialog whose submit goes to onSubmit.
		if (!settings.isSignedIn()) {
            NoomWalkDialog.getDialogWithTwoButtons(getActivity(), R.string.not_signed_in_text,
            		R.string.not_signed_in_sign_up, R.string.not_signed_in_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startActivity(new Intent(getActivity(), SignInActivity.class));
                    }
                }
            }).show();
        } else {
        	NoomWalkDialog dialog = NoomWalkDialog.getInputDialog(getActivity(), R.string.comment_add_note, this);
        	dialog.show();
        }
	}
	
	@Override
	public void onSubmit(String input) {
		sendComment(input);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view that the load would update is gone, so the running load is cancelled.
		if (loadCommentsTask != null) {
			loadCommentsTask.cancel(true);
		}
	}
    
    
}
