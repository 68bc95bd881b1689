/*
 * Holds one member's group profile: display fields, matching preferences, verified body
 * measurements, activity and locale details, and clustering flags. toJSONObject writes each field
 * under its own name and createFromJsonObject reads the same names back, so the two must change
 * together. Primitive booleans are always written and read back as false when missing. Boxed
 * fields are written only when non-null and stay null when their key is absent. The source package
 * is private so that its getter can supply a default.
 */
package com.solveren.wlc.groups.model;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solveren.shared.SourcePackage;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupProfileData {

    public String name;
    public String profilePictureURL;
    public String description;

    /**
     * These four flags are primitives, so they are always serialised and a missing key reads back
     * as false; hasKids below is boxed so it can also be unknown.
     */
    public boolean hasAgePreference = false;
    public boolean hasLocationPreference = false;
    public boolean hasWeightGoalPreference = false;
    public boolean hasGenderPreference = false;
    public Boolean hasKids;
    public String otherPreferences;

    /**
     * Null in any verified field means the value is not known; such fields are left out of the
     * JSON and come back as null.
     */
    public Integer verifiedAge;
    public UserProfile.Gender verifiedGender;
    public Float verifiedHeight;
    public Float verifiedStartingWeight;
    public Float verifiedCurrentWeight;
    public Float verifiedTargetWeight;
    public Float weightToLoseKg;

    public Integer workoutsPerWeek;

    public Calendar lastOnline;
    public String language;
    public Integer gmtOffsetInSeconds;

    public boolean wantsToBeAGroupLeader;
    /**
     * Null means unset: getSourcePackageName then reports the COACH_ANDROID package name, while
     * toJSONObject omits the key.
     */
    private String sourcePackageName;

    public boolean useManualClustering;

    public Integer caresAboutGroups;

    public Boolean canBeInSuperGroup;

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // put removes the key when the value is null, so a null name, URL or description is simply
        // absent from the output.
        json.put("name", name);
        json.put("profilePictureURL", profilePictureURL);
        json.put("description", description);

        json.put("hasAgePreference", hasAgePreference);
        json.put("hasLocationPreference", hasLocationPreference);
        json.put("hasGenderPreference", hasGenderPreference);
        // putOpt skips null values, so each boxed field below appears in the output only when it
        // is set.
        json.putOpt("hasKids", hasKids);
        json.put("hasWeightGoalPreference", hasWeightGoalPreference);
        json.putOpt("otherPreferences", otherPreferences);

        json.putOpt("verifiedAge", verifiedAge);

        // The gender is written as its enum name so that UserProfile.Gender.valueOf can read it
        // back.
        if (verifiedGender != null) {
            json.putOpt("verifiedGender", verifiedGender.toString());
        }

        json.putOpt("verifiedHeight", verifiedHeight);
        json.putOpt("verifiedStartingWeight", verifiedStartingWeight);
        json.putOpt("verifiedCurrentWeight", verifiedCurrentWeight);
        json.putOpt("verifiedTargetWeight", verifiedTargetWeight);
        json.putOpt("weightToLoseKg", weightToLoseKg);

        json.putOpt("workoutsPerWeek", workoutsPerWeek);

        json.put("wantsToBeAGroupLeader", wantsToBeAGroupLeader);

        json.putOpt("sourcePackageName", sourcePackageName);

        json.putOpt("language", language);
        json.putOpt("gmtOffsetInSeconds", gmtOffsetInSeconds);

        if (lastOnline != null) {
            // Formatted as an SQL date-time string and parsed back with getCalendarFromUTCString.
            json.put("lastOnline", SqlDateUtils.getSQLDateTimeString(lastOnline));
        }

        json.put("useManualClustering", useManualClustering);
        json.putOpt("caresAboutGroups", caresAboutGroups);

        json.putOpt("canBeInSuperGroup", canBeInSuperGroup);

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
     * The opt methods read missing strings as null and missing primitive flags as false. Boxed
     * fields are guarded by has so they stay null when absent. A JSONException from a present key
     * whose value cannot be converted is rethrown as RuntimeException.
     */
    public static GroupProfileData createFromJsonObject(JSONObject jsonObject) {
        try {
            GroupProfileData data = new GroupProfileData();

            data.name = jsonObject.optString("name", null);
            data.profilePictureURL = jsonObject.optString("profilePictureURL", null);
            data.description = jsonObject.optString("description", null);

            data.hasAgePreference = jsonObject.optBoolean("hasAgePreference");
            data.hasGenderPreference = jsonObject.optBoolean("hasGenderPreference");
            if (jsonObject.has("hasKids")) {
                data.hasKids = jsonObject.getBoolean("hasKids");
            }
            data.hasLocationPreference = jsonObject.optBoolean("hasLocationPreference");
            data.hasWeightGoalPreference = jsonObject.optBoolean("hasWeightGoalPreference");
            data.otherPreferences = jsonObject.optString("otherPreferences", null);

            if (jsonObject.has("verifiedAge")) {
                data.verifiedAge = jsonObject.getInt("verifiedAge");
            }

            if (jsonObject.has("verifiedGender")) {
                // valueOf throws IllegalArgumentException for an unknown gender name; the catch
                // below does not handle that exception, so it reaches the caller.
                data.verifiedGender = UserProfile.Gender.valueOf(jsonObject.getString("verifiedGender"));
            }

            if (jsonObject.has("verifiedHeight")) {
                // JSON numbers are read as double and narrowed to float, so a value such as 72.35
                // comes back as the nearest float rather than the exact decimal.
                data.verifiedHeight = (float) jsonObject.getDouble("verifiedHeight");
            }

            if (jsonObject.has("verifiedStartingWeight")) {
                data.verifiedStartingWeight = (float) jsonObject.getDouble("verifiedStartingWeight");
            }

            if (jsonObject.has("verifiedCurrentWeight")) {
                data.verifiedCurrentWeight = (float) jsonObject.getDouble("verifiedCurrentWeight");
            }

            if (jsonObject.has("verifiedTargetWeight")) {
                data.verifiedTargetWeight = (float) jsonObject.getDouble("verifiedTargetWeight");
            }

            if (jsonObject.has("weightToLoseKg")) {
                data.weightToLoseKg = (float) jsonObject.getDouble("weightToLoseKg");
            }

            if (jsonObject.has("workoutsPerWeek")) {
                data.workoutsPerWeek = jsonObject.getInt("workoutsPerWeek");
            }

            data.wantsToBeAGroupLeader = jsonObject.optBoolean("wantsToBeAGroupLeader");

            data.sourcePackageName = jsonObject.optString("sourcePackageName", null);

            data.language = jsonObject.optString("language", null);
            if (jsonObject.has("gmtOffsetInSeconds")) {
                data.gmtOffsetInSeconds = jsonObject.getInt("gmtOffsetInSeconds");
            }

            data.useManualClustering = jsonObject.optBoolean("useManualClustering");

            if (jsonObject.has("lastOnline")) {
                data.lastOnline = SqlDateUtils.getCalendarFromUTCString(jsonObject.getString("lastOnline"));
            }

            if (jsonObject.has("caresAboutGroups")) {
                data.caresAboutGroups = jsonObject.getInt("caresAboutGroups");
            }

            if (jsonObject.has("canBeInSuperGroup")) {
                data.canBeInSuperGroup = jsonObject.getBoolean("canBeInSuperGroup");
            }

            return data;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the text and hands the object to createFromJsonObject; malformed text surfaces as
     * RuntimeException.
     */
    public static GroupProfileData createFromJson(String jsonString) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(jsonString);
            return GroupProfileData.createFromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when all six are set: age, gender, height, and starting, current and target
     * weight. weightToLoseKg is not checked.
     */
    public boolean hasVerifiedWeightLossData() {
        return verifiedAge != null &&
                verifiedGender != null &&
                verifiedHeight != null &&
                verifiedStartingWeight != null &&
                verifiedCurrentWeight != null &&
                verifiedTargetWeight !=null;
    }

    public boolean hasVerifiedAgeAndGender() {
        return verifiedAge != null &&
                verifiedGender !=null;
    }

    /*
     * Getters and setters
     */
    public String getSourcePackageName() {
        // Falls back to the COACH_ANDROID package name when none was stored, so a profile read
        // from JSON without "sourcePackageName" reports that package.
        return sourcePackageName == null ? SourcePackage.COACH_ANDROID.packageName : sourcePackageName;
    }

    public void setSourcePackageName(String sourcePackageName) {
        this.sourcePackageName = sourcePackageName;
    }

    /**
     * Stores the enum's package name, so both overloads keep the same string form.
     */
    public void setSourcePackageName(SourcePackage sourcePackageName) {
        this.sourcePackageName = sourcePackageName.packageName;
    }

    public void setLastOnline(Calendar lastOnlineTimeStamp) {
        this.lastOnline = lastOnlineTimeStamp;
    }

    /**
     * Checks the resolved package name, so a profile with no stored source is judged by the
     * COACH_ANDROID default.
     */
    public boolean wasCreatedByNoomIOS() {
        return SourcePackage.isCoachIOS(getSourcePackageName());
    }
}
