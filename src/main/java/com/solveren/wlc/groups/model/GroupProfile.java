/*
 * Combines a member's access code, profile data and a days-since-update count, and serialises them
 * with the profile nested under "profileJson".
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupProfile {
    private String accessCode;
    private GroupProfileData profileData;

    /**
     * Holds -1 when the count is unknown: the two-argument constructor sets that value, and
     * createFromJson uses it when the key is missing.
     */
    private final int daysSinceUpdate;

    public GroupProfile(String accessCode, GroupProfileData profileData, int daysSinceUpdate) {
        this.accessCode = accessCode;
        this.profileData = profileData;
        this.daysSinceUpdate = daysSinceUpdate;
    }

    public GroupProfile(String accessCode, GroupProfileData profileData) {
        this(accessCode, profileData, -1);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accessCode", accessCode);

        // profileData must be non-null; its own toJSONObject supplies the nested object.
        JSONObject profileJson = profileData.toJSONObject();
        json.put("profileJson", profileJson);

        json.put("daysSinceUpdate", daysSinceUpdate);

        return json;
    }

    public String toJson() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike toJson, this throws JSONException for malformed text or a missing "accessCode" or
     * "profileJson"; errors inside the nested profile come out as RuntimeException from
     * GroupProfileData.
     */
    public static GroupProfile createFromJson(String profileJsonString) throws JSONException {
        JSONObject json = JSONObjectInstrumentation.init(profileJsonString);

        String accessCode = json.getString("accessCode");

        GroupProfileData profileData = GroupProfileData.createFromJson(json.getString("profileJson"));

        // For example, JSON without "daysSinceUpdate" gives -1, while "daysSinceUpdate": 3 gives
        // 3.
        int daysSinceUpdate = json.optInt("daysSinceUpdate", -1);

        return new GroupProfile(accessCode, profileData, daysSinceUpdate);
    }

    /*
     * Getters
     */
    public String getAccessCode() {
        return accessCode;
    }

    public GroupProfileData getProfileData() {
        return profileData;
    }

    public int getDaysSinceUpdate() { return daysSinceUpdate; }
}
