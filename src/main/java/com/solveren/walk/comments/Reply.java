/*
 * Holds one reply to a comment: its id, posting time, author, text and the people who high-fived
 * it, all fixed after construction. The factories read these from server JSON. A reply whose
 * required fields are missing becomes null and is dropped from lists.
 */
package com.solveren.walk.comments;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
    private final Calendar timePosted;
    private final Person author;
    private final String text;
    private final List<Person> highFives;
    private final String replyId;

    public Reply(String replyId, Calendar timePosted, Person author, String text, List<Person> highFives) {
        this.replyId = replyId;
        this.timePosted = timePosted;
        this.author = author;
        this.text = text;
        this.highFives = highFives;
    }

    public String getReplyId() { return replyId; }
    public Person getAuthor() {
        return author;
    }

    public Calendar getTimePosted() {
        return timePosted;
    }

    public String getText() {
        return text;
    }

    public List<Person> getHighFives() {
        return highFives;
    }

    public static Reply createFromJSONObject(JSONObject json) {
        try {
            return new Reply(
                    json.getString("uuid"),
                    DateUtils.getCalendarFromTimeInMillis(json.getLong("timePosted") * 1000),
                    Person.createFromJSONObject(json.getJSONObject("author")),
                    json.getString("text"),
                    Person.createFromJsonArray(json.optJSONArray("highFives"))
            );
        } catch (JSONException e) {
            DebugUtils.debugLogException(Reply.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Expects a non-null array; length() is called on it directly. Null entries are skipped. If an
     * element is not an object, the loop stops there and keeps the replies already read.
     */
    public static List<Reply> createFromJsonArray(JSONArray replyJsonArray) {
        List<Reply> replies = new ArrayList<Reply>();
        try {
            for (int i = 0; i < replyJsonArray.length(); i++) {
                Reply reply = createFromJSONObject(replyJsonArray.getJSONObject(i));
                if (reply != null) {
                    replies.add(reply);
                }
            }
        } catch (JSONException e) {
            DebugUtils.debugLogException(Reply.class.getSimpleName(), e);
        }
        return replies;
    }
}
