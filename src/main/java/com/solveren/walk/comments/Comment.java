/*
 * Holds one comment posted to a user, together with its author, recipient, post time, attached
 * step count and type, replies and high fives. createFromJSONObject builds one comment from a
 * server JSON object and returns null if a required key is missing or malformed.
 * createFromJsonArray builds a list from an array, skipping entries that are null or have no
 * author.
 */
package com.solveren.walk.comments;

import com.solveren.common.utils.DateUtils;
import com.solveren.walk.StepCountType;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private final String commentId;
    private final Person recipient;
    private final Calendar timePosted;
    private final Person author;
    private final String text;
    /**
     * -1 when the server sent no step count.
     */
    private final int steps;
    private final StepCountType stepsType;
    private final List<Reply> replies;
    private final List<Person> highFives;

    public Comment(String commentId, Person recipient, Calendar timePosted,
                   Person author, String text, int steps, StepCountType stepsType, List<Reply> replies, List<Person> highFives) {
        this.commentId = commentId;
        this.recipient = recipient;
        this.timePosted = timePosted;
        this.author = author;
        this.text = text;
        this.steps = steps;
        this.stepsType = stepsType;
        this.replies = replies;
        this.highFives = highFives;
    }

    public String getCommentId() {
        return commentId;
    }

    public Person getAuthor() {
        return author;
    }

    public Calendar getTimePosted() {
        return timePosted;
    }

    public String getText() {
        return text;
    }

    public Person getRecipient() {
        return recipient;
    }

    public int getSteps() {
        return steps;
    }

    public StepCountType getStepsType() {
        return stepsType;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public List<Person> getHighFives() {
        return highFives;
    }

    /**
     * Requires uuid, recipient, timePosted, author, text and comments, and reads type, steps and
     * highFives as optional. Any JSONException is logged and yields null rather than a partial
     * comment.
     */
    public static Comment createFromJSONObject(JSONObject object) {
        Comment comment = null;
        try {
            DebugUtils.debugLog("NoomWalk.Comment", object.toString(2));
            // A missing type reaches fromString as the empty string, because optString does not
            // throw.
            final StepCountType stepType = StepCountType.fromString(object.optString("type"));
            final String uuid = object.getString("uuid");
            final JSONObject jsonRecipient = object.getJSONObject("recipient");
            // The server sends seconds, which are multiplied by 1000 below; for example,
            // 1400000000 becomes 1400000000000 milliseconds.
            final long timePostedSeconds = object.getLong("timePosted");
            final JSONObject jsonAuthor = object.getJSONObject("author");
            comment = new Comment(uuid,
                                  Person.createFromJSONObject(jsonRecipient),
                                  DateUtils.getCalendarFromTimeInMillis(timePostedSeconds * 1000),
                                  Person.createFromJSONObject(jsonAuthor),
                                  object.getString("text"),
                                  object.optInt("steps", -1),
                                  stepType,
                                  Reply.createFromJsonArray(object.getJSONArray("comments")),
                                  Person.createFromJsonArray(object.optJSONArray("highFives"))
            );
        } catch (JSONException e) {
            DebugUtils.debugLogException(Comment.class.getSimpleName(), e);
        }
        return comment;
    }

    /**
     * For example, three entries where the second has no author give a list of two. An entry that
     * is not a JSON object ends the loop, and the comments parsed so far are returned.
     */
    public static List<Comment> createFromJsonArray(JSONArray array) {
        List<Comment> comments = new ArrayList<Comment>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Comment comment = Comment.createFromJSONObject(array.getJSONObject(i));
                if (comment != null && comment.getAuthor() != null) {
                    comments.add(comment);
                } else {
                    DebugUtils.debugLogException(Comment.class.getSimpleName(), new Exception("Comment could not be decoded or has a null author."));
                }
            }
        } catch (JSONException e) {
            DebugUtils.debugLogException(Comment.class.getSimpleName(), e);
        }
        return comments;
    }
}
