/*
 * Builds the vertical list of views for one comment: the comment itself, one row per reply, then a
 * row that opens a reply dialog. setComment stores the comment and the listener, then rebuilds
 * every child view. Each annotation line is HTML put together from string resources. User-written
 * text is HTML-encoded before Html.fromHtml, so it shows literally. High-five taps and reply
 * submissions start background tasks that report to the stored listener; this view does not
 * rebuild itself when they finish, so the listener's owner must call setComment again to show
 * changes.
 */
package com.solveren.walk.comments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.walk.PeopleManager;
import com.solveren.walk.R;
import com.solveren.walk.StepCountType;
import com.solveren.walk.UserDetailsActivity;
import com.solveren.walk.settings.NoomWalkSettings;
import com.solveren.walk.utils.TimestampUtils;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class CommentRowView extends LinearLayout {

    /**
     * Read during each rebuild and again later inside click handlers, so setComment must run
     * before the view is built or tapped.
     */
    private Comment comment;
    /**
     * Handed to every task started from this row; results come back only through it.
     */
    private PostCommentTask.MessageSentListener listener;

    public CommentRowView(Context context) {
        super(context);
        init(context);
    }

    public CommentRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Each call discards the current child views and builds them again from the new comment.
     */
    public void setComment(Comment comment, PostCommentTask.MessageSentListener listener) {
        this.comment = comment;
        this.listener = listener;
        updateUi();
    }

    /**
     * The top padding is half the item spacing and the bottom padding is zero, so the spacing
     * between rows comes from the top edge only.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);

        Resources resources = getContext().getResources();
        int sideSpacing = resources.getDimensionPixelSize(R.dimen.side_spacing);
        int bottomSpacing = resources.getDimensionPixelSize(R.dimen.list_item_spacing_half);
        setPadding(sideSpacing, bottomSpacing, sideSpacing, 0);
    }

    private void updateUi() {
        // Without this, a second setComment would stack a second copy of the comment and its
        // replies under the first.
        removeAllViews();

        addCommentAndReplies();
        addInputField();
    }

    private void addCommentAndReplies() {
        int steps = comment.getSteps();
        StepCountType stepsType = comment.getStepsType();
        // A high-five comment's body already names the author, the recipient and the steps (see
        // createCommentView), so its annotation leaves out the author and steps snippets to avoid
        // saying them twice.
        boolean stepAnnotationEnabled = !PostCommentTask.HIGH_FIVE_MESSAGE.equals(comment.getText());

        String styledAnnotation = getAnnotationString(
                steps,
                stepsType,
                comment.getTimePosted(),
                comment.getHighFives(),
                comment.getAuthor(),
                stepAnnotationEnabled,
                stepAnnotationEnabled
                );

        View postView = createCommentView(comment.getAuthor(), styledAnnotation, comment.getText());
        addView(postView);

        for (Reply reply: comment.getReplies()) {
            // Replies pass steps -1 and a null type, so the steps snippet stays empty for them
            // even though addSteps is true.
            styledAnnotation = getAnnotationString(-1, null, reply.getTimePosted(), reply.getHighFives(), reply.getAuthor(), true, true);
            View messageView = createReplyView(reply, styledAnnotation);
            addView(messageView);
        }
    }

    /**
     * Each snippet defaults to an empty string, so the comment_annotation template always gets
     * four arguments. For example, steps 12000 with WEEK adds a steps snippet that uses the
     * locale-formatted number (12,000 in a US locale), the recipient's first name and the weekly
     * phrase. The recipient always comes from the comment, even when the author is a reply's
     * author.
     */
    private String getAnnotationString(int steps, StepCountType stepsType, Calendar timePosted, List<Person> highFives,
                                       Person author, boolean addAuthor, boolean addSteps) {
        Resources r = getContext().getResources();
        String stepSnippet = "";

        if (addSteps && steps >= 0 && stepsType != null) {
            stepSnippet = r.getString(
                    R.string.comment_annotation_steps,
                    TextUtils.htmlEncode(comment.getRecipient().getFirstName()),
                    NumberFormat.getInstance().format(steps),
                    getStringForStepType(stepsType)
            );
        }

        String authorSnippet = "";
        if (addAuthor) {
            authorSnippet = r.getString(
                    R.string.comment_annotation_author,
                    TextUtils.htmlEncode(author.getName())
            );
        }

        String highFiveNotification = "";
        // A null or empty list adds no high-five text. The count is passed twice: once to choose
        // the plural form and once as the number shown in it.
        if (highFives != null && highFives.size() > 0) {
            highFiveNotification = r.getQuantityString(
                    R.plurals.comment_annotation_high_fives,
                    highFives.size(),
                    highFives.size()
            );
        }

        return r.getString(
                R.string.comment_annotation,
                stepSnippet,
                authorSnippet,
                formatDate(timePosted),
                highFiveNotification
        );
    }

    private View createCommentView(final Person author, String annotation, String text) {
        // The high-five marker text is replaced by a localized sentence built from the author, the
        // recipient's first name, the steps and the step type. Any other text is HTML-encoded so
        // Html.fromHtml in getPostView shows it as typed.
        View messageView = getPostView(R.layout.message_layout, author, PostCommentTask.HIGH_FIVE_MESSAGE.equals(text) ? getContext().getString(R.string.comment_high_five, TextUtils.htmlEncode(comment.getAuthor().getName()), TextUtils.htmlEncode(comment.getRecipient().getFirstName()), NumberFormat.getInstance().format(comment.getSteps()), getStringForStepType(comment.getStepsType())) : TextUtils.htmlEncode(text), annotation, comment.getHighFives());

        final ImageView highFiveView = (ImageView) messageView.findViewById(R.id.message_high_five);
        // People cannot high-five their own comment, so the icon is hidden. Image level 1 marks an
        // existing high-five from the current user. Level 0 is still tappable.
        if (comment.getAuthor().getUid().equals(PeopleManager.getCurrentUser(getContext()).getUserId())) {
            highFiveView.setVisibility(GONE);
        } else {
            if (PeopleManager.isCurrentUserInList(comment.getHighFives(), getContext())) {
                highFiveView.setImageLevel(1);
            } else {
                highFiveView.setImageLevel(0);
                highFiveView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon changes and the listener goes before the request finishes, so
                        // a second tap sends nothing; the result comes back through listener.
                        highFiveView.setImageLevel(1);
                        highFiveView.setOnClickListener(null);
                        new HighFiveCommentTask(getContext(), comment.getCommentId(), listener).execute();
                    }
                });
            }
        }
        return messageView;
    }

    private View createReplyView(final Reply reply, String annotation) {
        Person author = reply.getAuthor();
        String text = TextUtils.htmlEncode(reply.getText());

        View messageView = getPostView(R.layout.reply_layout, author, text, annotation, reply.getHighFives());

        final ImageView highFiveView = (ImageView) messageView.findViewById(R.id.message_high_five);
        // Same icon rules as for the comment. The reply task needs both the parent comment's id
        // and the reply's id.
        if (reply.getAuthor().getUid().equals(PeopleManager.getCurrentUser(getContext()).getUserId())) {
            highFiveView.setVisibility(GONE);
        } else {
            if (PeopleManager.isCurrentUserInList(reply.getHighFives(), getContext())) {
                highFiveView.setImageLevel(1);
            } else {
                highFiveView.setImageLevel(0);
                highFiveView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        highFiveView.setImageLevel(1);
                        highFiveView.setOnClickListener(null);
                        new HighFiveReplyTask(getContext(), comment.getCommentId(), reply.getReplyId(), listener).execute();
                    }
                });
            }
        }
        return messageView;
    }

    /**
     * The layout is inflated without a parent and added by the caller. The photo loads with a
     * default placeholder while the picture downloads.
     */
    private View getPostView(int layoutId, final Person author, String text, String annotation, List<Person> highFives) {
        View messageView = inflate(getContext(), layoutId, null);
        ImageView imageView = (ImageView) messageView.findViewById(R.id.message_user_photo);
        PicassoImageLoader.getPicasso(getContext()).load(author.getPictureUrl()).placeholder(R.drawable.default_profile_photo).into(imageView);

        ((TextView) messageView.findViewById(R.id.message_text)).setText(Html.fromHtml(text));
        configureAnnotationView((TextView) messageView.findViewById(R.id.message_annotation), annotation, highFives);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo tap opens the user-details screen only when the author is neither the
                // comment's recipient nor the current user. The current user here is read from the
                // settings' stored uuid.
                if (!author.getUid().equals(comment.getRecipient().getUid())) {
                    NoomWalkSettings settings = new NoomWalkSettings(getContext());
                    String currentUserUuid = settings.getUserUuid();
                    if (!author.getUid().equals(currentUserUuid)) {
                        Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                        intent.putExtra("extra_user_id", author.getUid());
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        return messageView;
    }

    /**
     * The annotation becomes tappable only when someone has high-fived. Tapping it shows a dialog
     * listing their names.
     */
    private void configureAnnotationView(TextView annotationView, String annotation, List<Person> highFives) {
        annotationView.setText(Html.fromHtml(annotation));

        if (!CollectionUtils.isEmpty(highFives)) {
            StringBuilder commaSeparatedNames = new StringBuilder();
            for (Person person : highFives) {
                commaSeparatedNames.append(person.getName()).append(", ");
            }
            // Each name is followed by ", ", so the last two characters are cut off. Names a and b
            // give "a, b, ", which becomes "a, b". The list is known to be non-empty here, so the
            // delete never starts below zero.
            commaSeparatedNames.delete(commaSeparatedNames.length() - 2, commaSeparatedNames.length());

            final String dialogText = getResources().getString(R.string.me_high_five_dialog, commaSeparatedNames.toString());

            annotationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoomWalkDialog.getDialogWithText(getContext(), dialogText).show();
                }
            });
        }
    }

    /**
     * The input row is only a tap target. Tapping it opens a dialog, and a non-empty submission
     * posts a reply whose parent is this row's comment.
     */
    private void addInputField() {
        View messageView = inflate(getContext(), R.layout.message_input_layout, null);
        final NoomWalkDialog.SubmitListener submitListener = new NoomWalkDialog.SubmitListener() {
            @Override
            public void onSubmit(String text) {
                if (!StringUtils.isEmpty(text)) {
                    new PostReplyTask(getContext(), comment.getCommentId(), text, listener).execute();
                }
            }
        };
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NoomWalkDialog.getInputDialog(getContext(), R.string.comment_add_reply, submitListener).show();
            }
        });
        addView(messageView);
    }

    private String formatDate(Calendar calendar) {
        return TimestampUtils.getTimeStringFromTimestamp(getContext().getResources(), calendar);
    }

    private String getStringForStepType(StepCountType stepsType) {
        return getContext().getResources().getString(getResourceForStepType(stepsType));
    }

    /**
     * A null type, or any type without its own case, falls back to the daily phrase. It is public
     * and static, so it can be used without a view.
     */
    public static int getResourceForStepType(StepCountType stepsType) {
        int stepsTypePhrase = R.string.user_daily;
        if (stepsType != null) {
            switch (stepsType) {
                case WEEK:
                    stepsTypePhrase = R.string.user_weekly;
                    break;
                case ALL_TIME:
                    stepsTypePhrase = R.string.user_all_time;
                    break;
                case RECORD:
                    stepsTypePhrase = R.string.user_record;
                    break;
                default:
                    break;
            }
        }
        return stepsTypePhrase;
    }
}
