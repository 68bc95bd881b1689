/*
 * Pairs a group id and an access code with optional membership data, and serialises the three to
 * and from JSON with the membership data nested under "membershipDataJson". fromJson returns null
 * on any parse failure instead of throwing.
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembership {

    private int groupId;
    private String accessCode;
    private GroupMembershipData membershipData;

    public GroupMembership(int groupId, String accessCode, GroupMembershipData membershipData) {
        this.groupId = groupId;
        this.accessCode = accessCode;
        this.membershipData = membershipData;
    }

    public String toJson() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * membershipData must be non-null here, because its toJSONObject is called unconditionally.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("accessCode", accessCode);
        json.put("membershipDataJson", membershipData.toJSONObject());

        return json;
    }

    /**
     * Catches every exception, prints it and returns null, so callers must check the result.
     */
    public static GroupMembership fromJson(String membershipJson) {
        GroupMembership membership = null;
        try {
            JSONObject json = JSONObjectInstrumentation.init(membershipJson);
            membership = fromJSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return membership;
    }

    public static GroupMembership fromJSONObject(JSONObject json) throws JSONException {
        int groupId = json.getInt("groupId");
        String accessCode = json.getString("accessCode");

        GroupMembershipData membershipData = null;
        // "groupId" and "accessCode" are required and throw JSONException if missing, but this key
        // is optional: when it is absent, membershipData stays null and getMembershipData later
        // returns null.
        if (json.has("membershipDataJson")) {
            // The nested value is read back as text and parsed by GroupMembershipData, which
            // throws RuntimeException on bad JSON.
            membershipData = GroupMembershipData.createFromJson(json.getString("membershipDataJson"));
        }
        return new GroupMembership(groupId, accessCode, membershipData);
    }

    /*
     * Getters
     */
    public String getAccessCode() {
        return accessCode;
    }

    public GroupMembershipData getMembershipData() {
        return membershipData;
    }

    public int getGroupId() {
        return groupId;
    }
}
