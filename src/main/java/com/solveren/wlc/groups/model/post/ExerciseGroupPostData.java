/*
 * Carries an automatic exercise post: two exercise strings stored beside the base message and
 * image URL. Writing appends them to the base JSON, and reading through
 * GroupPostData.createFromJSONObject restores them after the base fields.
 */
package com.solveren.wlc.groups.model.post;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseGroupPostData extends GroupPostData {

    // Serialized fields.
    private String exerciseMessage;
    private String exerciseCategoryString;

    // See GroupPostData.fromJSONObject documentation.
    protected ExerciseGroupPostData() {
        super(GroupPostData.Type.AUTO_POST_EXERCISE);
    }

    public ExerciseGroupPostData(String message, String exerciseMessage, String imageURL, String exerciseCategoryString) {
        super(message, imageURL, GroupPostData.Type.AUTO_POST_EXERCISE);
        this.exerciseMessage = exerciseMessage;
        this.exerciseCategoryString = exerciseCategoryString;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        JSONObject result = super.toJSONObject();
        result.putOpt("exerciseCategoryString", this.exerciseCategoryString);
        result.putOpt("exerciseMessage", this.exerciseMessage);

        return result;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {

        super.fromJSONObject(jsonObject);
        // Both keys fall back to null when absent, matching toJSONObject, whose putOpt skips null
        // values, so a null field survives a round trip as null instead of failing the parse.
        this.exerciseCategoryString = jsonObject.optString("exerciseCategoryString", null);
        this.exerciseMessage = jsonObject.optString("exerciseMessage", null);
    }

    public static GroupPostData createExercisePostData(String message, String exerciseMessage, String exerciseCategoryString) {
        // No image URL is attached to exercise posts built here.
        return new ExerciseGroupPostData(message, exerciseMessage, null, exerciseCategoryString);
    }

    public String getExerciseCategoryString() {
        return exerciseCategoryString;
    }

    public String getExerciseMessage() {
        return exerciseMessage;
    }
}
