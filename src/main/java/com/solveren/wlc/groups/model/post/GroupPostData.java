/*
 * Defines the base payload of a group post, a type tag plus optional message and image URL, and
 * the factory that turns JSON back into the matching subclass. createFromJSONObject reads the
 * type, builds an empty instance through a protected constructor, then calls the overridable
 * fromJSONObject so each subclass fills the base fields and its own. toJSONObject layers the same
 * way in the other direction.
 */
package com.solveren.wlc.groups.model.post;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPostData {

    public enum Type {
        MESSAGE,
        AUTO_POST_EXERCISE,
        AUTO_POST_FOOD,
        MEMBER_JOINED,
        MEMBER_LEFT,
        ARTICLE,
        GREEN_FOODS,
        MEAL_TRANSPARENCY;

        /**
         * Matches the constant name exactly and case-sensitively, returning null instead of
         * throwing for null or unknown names.
         */
        public static Type safeValueOf(String name) {
            Type type = null;
            if (name != null) {
                try {
                    type = Type.valueOf(name);
                } catch (IllegalArgumentException e) {
                    // Ignore, unknown type string.
                }
            }
            return type;
        }
    }

    // Serialized fields.
    private Type type;
    private String imageURL;
    private String message;

    // See fromJSONObject documentation.
    protected GroupPostData(Type type) {
        // Leaves message and image URL null until fromJSONObject fills them.
        this.type = type;
    }

    public GroupPostData(String message, String imageURL, Type type) {
        this.message = message;
        this.imageURL = imageURL;
        this.type = type;
    }

    public static GroupPostData createMemberJoinedPost (String memberName) {
        // The member name travels in the message field.
        return new GroupPostData(memberName, null, Type.MEMBER_JOINED);
    }

    public static GroupPostData createMemberLeftPost () {
        return new GroupPostData(null, null, Type.MEMBER_LEFT);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();

        // type must be non-null; the constant name written here is what safeValueOf reads back.
        result.put("type", type.toString());
        result.putOpt("imageURL", imageURL);
        result.putOpt("message", message);

        return result;
    }

    public String toJson() {
        try {
            return JSONObjectInstrumentation.toString(this.toJSONObject());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Subclasses, which override this method, should call the super.fromJSONObject, and implement
    // their own fromJSONObject.
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        // message gets org.json's non-null default when absent, whereas imageURL falls back to
        // null; type is not read because the constructor already set it.
        this.message = jsonObject.optString("message");
        this.imageURL = jsonObject.optString("imageURL", null);
    }

    public static GroupPostData createFromJSONObject(JSONObject jsonObject) throws JSONException {
        GroupPostData groupPostData = null;
        // A missing, null or unrecognized type yields a null result rather than an exception.
        Type type = Type.safeValueOf(jsonObject.optString("type", null));
        if (type != null) {
            switch (type) {
                case ARTICLE:
                    groupPostData = new ArticleGroupPostData();
                    break;
                case AUTO_POST_EXERCISE:
                    groupPostData = new ExerciseGroupPostData();
                    break;
                case AUTO_POST_FOOD:
                    groupPostData = new MealGroupPostData();
                    break;
                case GREEN_FOODS:
                    groupPostData = new GreenFoodsPostData();
                    break;
                case MEAL_TRANSPARENCY:
                    groupPostData = new MealTransparencyPostData();
                    break;
                // MESSAGE and the member types have no subclass and use the base class.
                case MEMBER_JOINED:
                case MEMBER_LEFT:
                default:
                    groupPostData = new GroupPostData(type);
            }
            // The virtual call runs the subclass override, which reads the base fields through
            // super first.
            groupPostData.fromJSONObject(jsonObject);
        }
        return groupPostData;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() { return type; }

    public static GroupPostData createMessagePostData(String message, String imageURL) {
        return new GroupPostData(message, imageURL, Type.MESSAGE);
    }
}
