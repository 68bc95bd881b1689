/*
 * Holds a group id and its member entries, and converts them to and from JSON text. Writing nests
 * each entry's access code, profile object and membership object in a "members" array. Reading
 * walks that array and rebuilds each entry, handing the nested parts to GroupProfileData and
 * GroupMembershipData to parse. fromJson is the lenient entry point: it returns null where
 * fromJSONObject would throw.
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberList {

    private int groupId;
    private List<GroupMemberEntry> members;

    public GroupMemberList(int groupId,  List<GroupMemberEntry> members) {
        this.groupId = groupId;
        this.members = members;
    }

    /**
     * Wraps the checked JSONException so callers get either a string or an unchecked failure.
     */
    public String toJson() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The member list must be non-null, and so must every entry's profileData and membershipData,
     * because each one is dereferenced; an empty list gives "members": [].
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);

        JSONArray membersJson = new JSONArray();
        for (GroupMemberEntry member : members) {
            membersJson.put(member.toJSONObject());
        }
        json.put("members", membersJson);
        return json;
    }

    /**
     * Any failure is printed and yields null instead of propagating, whether it is malformed text,
     * a missing key or a RuntimeException from a nested parser.
     */
    public static GroupMemberList fromJson(String membersListJson) {
        GroupMemberList memberList = null;
        try {
            JSONObject json = JSONObjectInstrumentation.init(membersListJson);
            memberList = fromJSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * Both "groupId" and "members" are required; getInt and getJSONArray throw JSONException when
     * either is missing.
     */
    public static GroupMemberList fromJSONObject(JSONObject json) throws JSONException {
        int groupId = json.getInt("groupId");
        List<GroupMemberEntry> members = new ArrayList<GroupMemberEntry>();

        JSONArray membersJsonArray = json.getJSONArray("members");
        for (int i=0;i< membersJsonArray.length();i++) {
            JSONObject memberJson = membersJsonArray.getJSONObject(i);
            GroupMemberEntry member = GroupMemberEntry.fromJSONObject(memberJson);
            members.add(member);
        }
        return new GroupMemberList(groupId, members);
    }

    public List<GroupMemberEntry> getMembers() {
        return members;
    }

    /*
     * Simple Java-object container classes
     */
    public static class GroupMemberEntry {

        public String accessCode;
        public GroupProfileData profileData;
        public GroupMembershipData membershipData;

        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("accessCode", accessCode);
            json.put("profileData", profileData.toJSONObject());
            json.put("membershipData", membershipData.toJSONObject());
            return json;
        }

        public static GroupMemberEntry fromJSONObject(JSONObject json) throws JSONException {
            GroupMemberEntry memberEntry = new GroupMemberEntry();
            memberEntry.accessCode = json.getString("accessCode");
            // Each nested part is fetched with getString and parsed again by its own class, whose
            // JSON errors surface as RuntimeException rather than JSONException.
            memberEntry.profileData = GroupProfileData.createFromJson(json.getString("profileData"));
            memberEntry.membershipData = GroupMembershipData.createFromJson(json.getString("membershipData"));
            return memberEntry;
        }
    }
}
