/*
 * Models one group feed post as received from the server: identity, server and creation times,
 * author access code, hearts, comments and a typed payload. createFromJsonObject parses the server
 * JSON, handing the payload to GroupPostData.createFromJSONObject and each comment to
 * GroupPostComment.createFromJsonObject, while toJsonObject writes the same keys back. The heart
 * list is edited in place by addHeartedBy and removeHeartedBy.
 */
package com.solveren.wlc.groups.model.post;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solveren.common.utils.SqlDateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPost {

    public int id;
    public Calendar serverTimestamp; // When this post was updated on the server side.
    public Calendar timeCreatedTimestamp; // When this post was created
    public GroupPostData postData;
    public String postedBy; // AccessCode
    public List<String> heartedBy; // List of AccessCodes
    public List<GroupPostComment> comments;

    /**
     * Returns null rather than throwing when the payload's type is missing or unknown; a missing
     * id, timestamp, postData or postedBy key throws JSONException.
     */
    public static GroupPost createFromJsonObject(JSONObject jsonObject) throws JSONException, ParseException {
        GroupPost post = new GroupPost();
        post.id = jsonObject.getInt("id");
        String timeModifiedString = jsonObject.getString("timestamp");
        post.serverTimestamp = SqlDateUtils.getCalendarFromUTCString(timeModifiedString);
        // A post without a creation time reuses the modification timestamp, so both times are set
        // once parsing gets past this point.
        String timeCreatedString = jsonObject.optString("timeCreatedTimestamp", null);
        if (timeCreatedString == null) {
            timeCreatedString = timeModifiedString;
        }
        post.timeCreatedTimestamp = SqlDateUtils.getCalendarFromUTCString(timeCreatedString);

        String postDataString = jsonObject.getString("postData");
        // The payload arrives as JSON text and is parsed into its own object before its type is
        // examined.
        post.postData = GroupPostData.createFromJSONObject(JSONObjectInstrumentation.init(postDataString));
        if (post.postData == null) {
            post = null;
        } else {
            post.postedBy = jsonObject.getString("postedBy");

            // Both lists are created even when their keys are absent, so a parsed post never has
            // null heartedBy or comments.
            post.heartedBy = new ArrayList<String>();
            if (jsonObject.has("heartedBy")) {
                JSONArray usersWhoHearted = jsonObject.getJSONArray("heartedBy");
                for (int i = 0; i < usersWhoHearted.length(); i++) {
                    post.heartedBy.add(usersWhoHearted.getString(i));
                }
            }

            post.comments = new ArrayList<GroupPostComment>();
            if (jsonObject.has("comments")) {
                JSONArray comments = jsonObject.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    // Each comment entry is read as text and parsed on its own, like postData.
                    post.comments.add(GroupPostComment.createFromJsonObject(JSONObjectInstrumentation.init(comments.getString(i))));
                }
            }
        }

        return post;
    }

    public JSONObject toJsonObject() throws JSONException {

        JSONObject result = new JSONObject();
        result.put("id", this.id);
        result.put("timestamp", SqlDateUtils.getSQLDateTimeString(this.serverTimestamp));
        result.put("timeCreatedTimestamp", SqlDateUtils.getSQLDateTimeString(this.timeCreatedTimestamp));
        // postData must be non-null here; it is written as a nested object, not as text.
        result.put("postData", this.postData.toJSONObject());
        result.put("postedBy", this.postedBy);
        // Empty lists are left out; createFromJsonObject turns the missing keys back into empty
        // lists.
        if ((this.heartedBy != null) && (!this.heartedBy.isEmpty())) {
            result.putOpt("heartedBy", new JSONArray(heartedBy));
        }

        if ((this.comments != null) && (!this.comments.isEmpty())) {

            JSONArray commentsJson = new JSONArray();
            for (GroupPostComment comment : this.comments) {
                commentsJson.put(comment.toJsonObject());
            }
            result.putOpt("comments", commentsJson);
        }

        return result;
    }

    public String toJson() {
        try {
            return JSONObjectInstrumentation.toString(this.toJsonObject());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public int getId() {
        return id;
    }

    public int getNumHearts() {
        return (heartedBy == null) ? 0 : heartedBy.size();
    }

    public int getNumComments() {
        return (comments == null) ? 0 : comments.size();
    }

    public String getImageURL() {
        return (postData == null) ? null : postData.getImageURL();
    }

    public String getMessage() {
        return (postData == null) ? null : postData.getMessage();
    }

    public GroupPostData.Type getType() {
        // Unlike the image and message getters this has no null guard, so it needs a post with a
        // payload, which every successfully parsed post has.
        return postData.getType();
    }

    public GroupPostComment getLastCommentByAccessCode(String accessCode) {
        // Walks from the end so the last matching comment in list order is returned; accessCode
        // and comments must both be non-null.
        for (int i = comments.size() - 1; i >= 0 ; i--) {
            if (accessCode.equals(comments.get(i).getCommentedBy())) {
                return comments.get(i);
            }
        }
        return null;
    }

    public void addHeartedBy (String accessCode) {
        // Appends without checking for duplicates; removeHeartedBy drops only the first matching
        // entry.
        heartedBy.add(accessCode);
    }

    public void removeHeartedBy (String accessCode) {
        heartedBy.remove(accessCode);
    }
}
