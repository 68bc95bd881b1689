/*
 * Describes a group event notification: an event type, the access code involved, an event id and
 * an optional extra id. createFromJson parses incoming text and returns null instead of throwing
 * when the event name is unknown or a required value is missing, so callers must check for null.
 * toJson writes the same fields back, including "extraId" only when it is set.
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.lorbebex.common.utils.EnumUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsCloudMessage {
    public enum Event {
        HEART,
        COMMENT_HEART,
        COMMENT,
        POST,
        NEW_MEMBERSHIP,
        PROFILE_CHANGE,
        PRIVATE_MESSAGE,
        NEW_MEMBER;

        public static Event safeValueOf(String string) {
            return EnumUtils.safeValueOf(Event.class, string);
        }
    }

    private Event event;
    private String accessCode;
    private int eventId;
    /**
     * Null when the message carries no extra id; serialisation then leaves out the key.
     */
    private Integer extraId;

    public GroupsCloudMessage(Event event, String accessCode, int eventId, Integer extraId) {
        this.event = event;
        this.accessCode = accessCode;
        this.eventId = eventId;
        this.extraId = extraId;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event", event.toString());
        jsonObject.put("accessCode", accessCode);
        jsonObject.put("eventId", eventId);
        if (extraId != null) {
            jsonObject.put("extraId", extraId);
        }
        return jsonObject;
    }

    public String toJson() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static GroupsCloudMessage createFromJson(String jsonString) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);

            // A null from safeValueOf leads to the else branch, which returns null rather than a
            // message with no event.
            Event event = Event.safeValueOf(jsonObject.getString("event"));
            if (event != null) {
                String accessCode = jsonObject.getString("accessCode");

                // Falls back to "postId" when "eventId" is absent
                int eventId;
                // For example, {"event":"POST","accessCode":"a","postId":7} yields eventId 7. With
                // neither key present, getInt throws and the method returns null. toJsonObject
                // always writes "eventId", so a re-serialised message does not need this fallback.
                if (jsonObject.has("eventId")) {
                    eventId = jsonObject.getInt("eventId");
                } else {
                    eventId = jsonObject.getInt("postId");
                }

                Integer extraId = null;
                if (jsonObject.has("extraId")) {
                    extraId = jsonObject.getInt("extraId");
                }

                return new GroupsCloudMessage(event, accessCode, eventId, extraId);
            } else {
                return null;
            }
        } catch (JSONException e) {
            // Malformed text, a missing accessCode and a non-integer id all end here as null.
            return null;
        }
    }

    public Event getEvent() {
        return event;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public int getEventId() {
        return eventId;
    }

    public Integer getExtraId() {
        return extraId;
    }
}
