/*
 * Models one comment on a group post, with its own author, text, server time and list of access
 * codes that hearted it. createFromJsonObject tolerates missing keys and toJsonObject writes the
 * same keys back, so GroupPost can nest comments in both directions.
 */
package com.solveren.wlc.groups.model.post;

import com.solveren.common.utils.SqlDateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPostComment {

    private int id;
    private int postId;
    private String commentedBy;
    private String message;
    private Calendar serverTimestamp;
    public List<String> heartedBy;

    public GroupPostComment(int id, int postId, String message, String commentedBy,
                            Calendar serverTimestamp, List<String> heartedBy) {
        this.id = id;
        this.postId = postId;
        this.message = message;
        this.commentedBy = commentedBy;
        this.serverTimestamp = serverTimestamp;
        this.heartedBy = heartedBy;
    }

    public static GroupPostComment createFromJsonObject(JSONObject jsonObject) throws JSONException, ParseException {
        // Absent ids become 0 and absent strings null, so a sparse object still yields a comment
        // instead of an exception.
        int id = jsonObject.optInt("id", 0);
        int postId = jsonObject.optInt("postId", 0);
        String message = jsonObject.optString("message", null);
        String commentedBy = jsonObject.optString("commentedBy", null);
        String timeStr = jsonObject.optString("serverTimestamp", null);
        Calendar timestamp = null;
        // The timestamp is parsed only when present; otherwise it stays null.
        if (timeStr != null) {
            timestamp = SqlDateUtils.getCalendarFromUTCString(timeStr);
        }
        // heartedBy is a fresh list after parsing even without the key, so addHeartedBy works on
        // any parsed comment.
        List<String> heartedBy = new ArrayList<String>();
        if (jsonObject.has("heartedBy")) {
            JSONArray usersWhoHearted = jsonObject.getJSONArray("heartedBy");
            for (int i = 0; i < usersWhoHearted.length(); i++) {
                heartedBy.add(usersWhoHearted.getString(i));
            }
        }

        return new GroupPostComment(id, postId, message, commentedBy, timestamp, heartedBy);
    }

    public JSONObject toJsonObject() throws JSONException {

        JSONObject result = new JSONObject();
        result.putOpt("id", this.id);
        result.putOpt("postId", this.postId);
        // putOpt skips null values, so a missing message or author stays missing on output.
        result.putOpt("message", this.message);
        result.putOpt("commentedBy", this.commentedBy);
        result.putOpt("serverTimestamp", SqlDateUtils.getSQLDateTimeString(this.serverTimestamp));
        // An empty heart list is omitted and comes back as an empty list on the next parse.
        if ((this.heartedBy != null) && (!this.heartedBy.isEmpty())) {
            result.putOpt("heartedBy", new JSONArray(heartedBy));
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public String getCommentedBy() {
        return commentedBy;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the server timestamp; no separate creation time is kept.
     */
    public Calendar getTimeCreated() {
        return serverTimestamp;
    }

    public void addHeartedBy (String accessCode) {
        heartedBy.add(accessCode);
    }

    public void removeHeartedBy (String accessCode) {
        heartedBy.remove(accessCode);
    }
}
