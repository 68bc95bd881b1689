package com.lorbebex.noom.trainer.goals;

import com.lorbebex.noom.trainer.goals.deprecated.TaskAttributionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeighInTask is a type for task that is to record the daily weight of the user
 */
public class WeighInTask extends Task
{
    private TaskAttributionData attributionData;

    /**
     * Tasks start without external attribution, which isExternalDataSource reports by a reference
     * check against EMPTY.
     */
    public WeighInTask()
    {
        super();
        this.attributionData = TaskAttributionData.EMPTY;
    }

    public boolean isExternalDataSource() {
        return attributionData != TaskAttributionData.EMPTY;
    }

    /**
     * Clear all of the external attribution data for a task.
     */
    public void clearAttributionData() {
        this.attributionData = TaskAttributionData.EMPTY;
    }

    /**
     * Sets source data for this {@link WeighInTask}
     */
    public void setAttributionData(TaskAttributionData attributionData)
    {
        this.attributionData = attributionData;
    }

    public String getPackageName() {
        return attributionData.getPackageName();
    }

    public String getSourceName() {
        return attributionData.getSourceName();
    }

    public Long getWeighInTime() {
        return attributionData.getWeighInTime();
    }

    @Override
    public TaskType getType() {
        return TaskType.WEIGH_IN;
    }

    @Override
    public int getMaxNoomPoints() {
        return 20;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException
    {
        JSONObject dataObject =  super.toJsonObject();
        attributionData.putJson(dataObject);
        return dataObject;
    }

    @Override
    public void fromJsonObject(JSONObject jsonObject) throws JSONException {
        super.fromJsonObject(jsonObject);
        // Replaces any earlier attribution. JSON without the metadata key resets it to EMPTY.
        this.attributionData = TaskAttributionData.fromJsonObject(jsonObject);
    }

    /**
     * Creates a {@link WeighInTask} if the legacy JSON contains a weigh-in goal.
     * @param taskGoal legacy goal JSON
     * @return a new task, or null if there is no weigh-in goal
     */
    public static WeighInTask createFromLegacyJson(JSONObject taskGoal) {
        // Only the key's presence is checked. Its value is not read.
        if (taskGoal.has("WeighInGoal")) {
            return new WeighInTask();
        }
        return null;
    }
}
