/*
 * Wraps a member's role in a group, either member or leader, and converts it to and from a JSON
 * object whose single "status" field holds the enum name.
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.lorbebex.common.utils.EnumUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembershipData {

    public enum Status {
        MEMBER,
        LEADER,
    }

    private Status status;

    public GroupMembershipData(Status status) {
        this.status = status;
    }

    public String toJson() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // status must be non-null; toString writes the constant's name, for example "LEADER",
        // which createFromJson maps back to the enum.
        json.put("status", status.toString());
        return json;
    }

    public static GroupMembershipData createFromJson(String json) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(json);
            // A missing "status" key throws JSONException, which is rethrown as RuntimeException
            // rather than returned as null.
            GroupMembershipData.Status status = EnumUtils.safeValueOf(Status.class, jsonObject.getString("status"));
            return new GroupMembershipData(status);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Getters
     */
    public Status getStatus() {
        return status;
    }

    public boolean isLeader() {
        return status == Status.LEADER;
    }
}
