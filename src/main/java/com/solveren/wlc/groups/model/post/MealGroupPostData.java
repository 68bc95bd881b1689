/*
 * Carries an automatic meal post: a list of food entries and a time slot on top of the base
 * message and image URL. Entries are written as an array of each entry's toJson output and read
 * back one by one through DisplayableFoodEntry.fromJson.
 */
package com.solveren.wlc.groups.model.post;

import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealGroupPostData extends GroupPostData {

    // Serialized fields.
    private List<DisplayableFoodEntry> foodEntryList;
    private TimeSlot timeSlot;

    // See GroupPostData.fromJSONObject documentation.
    protected MealGroupPostData() {
        super(GroupPostData.Type.AUTO_POST_FOOD);
        // The list starts empty here so fromJSONObject can append to it.
        foodEntryList = new ArrayList<DisplayableFoodEntry>();
    }

    public MealGroupPostData(String message, String imageURL, List<DisplayableFoodEntry> entryList, TimeSlot timeSlot) {
        super(message, imageURL, GroupPostData.Type.AUTO_POST_FOOD);
        // The caller's list is stored as given, so later changes to it show up in this post.
        this.foodEntryList = entryList;
        this.timeSlot = timeSlot;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = super.toJSONObject();

        JSONArray foodEntryJsonArray = new JSONArray();
        // foodEntryList must be non-null here.
        for (DisplayableFoodEntry foodEntry : foodEntryList) {
            foodEntryJsonArray.put(foodEntry.toJson());
        }
        // An empty list is left out of the JSON; reading then keeps the empty list from the
        // protected constructor.
        if (foodEntryJsonArray.length() > 0) {
            result.put("foodEntryList", foodEntryJsonArray);
        }
        result.putOpt("timeSlot", this.timeSlot);

        return result;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        super.fromJSONObject(jsonObject);

        if (jsonObject.has("foodEntryList") && jsonObject.has("foodEntryList")){
            JSONArray foodEntries = jsonObject.getJSONArray("foodEntryList");
            for (int i = 0; i < foodEntries.length(); i++) {
                // Entries are appended, so each call adds to whatever the list already holds.
                foodEntryList.add(DisplayableFoodEntry.fromJson(foodEntries.getString(i)));
            }
        }
        this.timeSlot = TimeSlot.safeValueOf(jsonObject.optString("timeSlot"));
    }

    public static GroupPostData createMealPostData(String message, String imageURL,
                                                   List<DisplayableFoodEntry> foodEntryList, TimeSlot timeSlot) {
        return new MealGroupPostData(message, imageURL, foodEntryList, timeSlot);
    }

    public List<DisplayableFoodEntry> getFoodEntryList() {
        return foodEntryList;
    }

    public TimeSlot getTimeSlot() { return timeSlot; }
}
