/*
 * Represents a private message between two members: the sender's and recipient's access codes, the
 * text, an id and a UTC timestamp. A message is either read from JSON through fromJson and
 * createFromJsonObject or built on the device by createLocalGroupPrivateMessage. toJson writes the
 * same five keys the readers expect. Timestamps travel as SQL date-time strings produced and
 * parsed by SqlDateUtils.
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solveren.common.utils.SqlDateUtils;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPrivateMessage {

    private final int id;
    private final String fromAccessCode;
    private final String toAccessCode;
    private final String message;
    private Calendar serverTimestamp;

    public GroupPrivateMessage(int id, String fromAccessCode, String toAccessCode, String message, Calendar timeCreated) {
        this.id = id;
        this.fromAccessCode = fromAccessCode;
        this.toAccessCode = toAccessCode;
        this.message = message;
        this.serverTimestamp = timeCreated;
    }

    /**
     * Builds a message with id -1 and the current UTC time from SqlDateUtils.getNowInUTC, rather
     * than with values read from JSON.
     */
    public static GroupPrivateMessage createLocalGroupPrivateMessage(String fromAccessCode, String toAccessCode, String message) {
        Calendar timestamp = SqlDateUtils.getNowInUTC();
        return new GroupPrivateMessage(-1, fromAccessCode, toAccessCode, message, timestamp);
    }

    /**
     * All five keys are required: a missing one throws JSONException, and a timestamp string the
     * parser rejects throws ParseException.
     */
    public static GroupPrivateMessage createFromJsonObject(JSONObject initJsonObject) throws JSONException, ParseException {
        int id = initJsonObject.getInt("id");
        String fromAccessCode = initJsonObject.getString("fromAccessCode");
        String toAccessCode = initJsonObject.getString("toAccessCode");
        String message = initJsonObject.getString("message");
        Calendar timeCreated = SqlDateUtils.getCalendarFromUTCString(initJsonObject.getString("serverTimestamp"));

        return new GroupPrivateMessage(id, fromAccessCode, toAccessCode, message, timeCreated);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("fromAccessCode", fromAccessCode);
        jsonObject.put("toAccessCode", toAccessCode);
        jsonObject.put("message", message);
        // Written with getSQLDateTimeString so that createFromJsonObject can read it back with
        // getCalendarFromUTCString; the two must agree on the format.
        jsonObject.put("serverTimestamp", SqlDateUtils.getSQLDateTimeString(serverTimestamp));
        return jsonObject;
    }

    public String toJson() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the null-returning readers in GroupMembership and GroupMemberList, this rethrows any
     * JSON or date parse failure as RuntimeException.
     */
    public static GroupPrivateMessage fromJson(String json) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(json);
            return GroupPrivateMessage.createFromJsonObject(jsonObject);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public Calendar getServerTimestamp() {
        return serverTimestamp;
    }

    public int getId() {
        return id;
    }

    public String getFromAccessCode() {
        return fromAccessCode;
    }

    public String getToAccessCode() {
        return toAccessCode;
    }

    public String getMessage() {
        return message;
    }

}
