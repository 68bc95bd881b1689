/*
 * Holds fixed details of where a task's data came from, and converts them to and from a nested
 * JSON object stored under the external metadata key of a task's JSON. fromJsonObject and putJson
 * are paired: putJson writes nothing for the shared EMPTY instance, and fromJsonObject returns
 * that same instance when the key is absent. A round trip therefore keeps reference comparisons
 * against EMPTY working.
 */
package com.lorbebex.noom.trainer.goals.deprecated;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This contains information about the source of the task.
 */
public class TaskAttributionData
{
    protected static final String KEY_UUID = "uuid";
    protected static final String KEY_PACKAGE_NAME = "packageName";
    protected static final String KEY_SOURCE_NAME = "name";
    protected static final String KEY_PLATFORM = "platform";
    protected static final String KEY_WEIGH_IN_TIME = "fitWeighInTime";
    protected static final String KEY_EXTERNAL_METADATA = "externalMetaData";
    /**
     * Shared sentinel for a task with no external source; callers compare against it by reference,
     * so a new instance built with the same values would not count as empty.
     */
    public static final TaskAttributionData EMPTY = new TaskAttributionData("", "", "","", null);

    private final String uuid;
    private final String packageName;
    private final String sourceName;
    private final String platform;
    private final Long weighInTime;

    public TaskAttributionData(String uuid, String packageName, String sourceName, String platform, Long weighInTime) {
        this.uuid = uuid;
        this.packageName = packageName;
        this.sourceName = sourceName;
        this.platform = platform;
        this.weighInTime = weighInTime;
    }

    /**
    * Deserialize from the object stored under the {@link #KEY_EXTERNAL_METADATA} key.
    *
    * @param jsonObject Object that may contain a {@link #KEY_EXTERNAL_METADATA}
    * @return TaskAttributionData instance, or {@link #EMPTY} if the key is missing
    * @throws JSONException if there's a problem
    */
    public static TaskAttributionData fromJsonObject(JSONObject jsonObject) throws JSONException
    {
        final TaskAttributionData taskAttributionData;
        // When the nested object is missing, the result is EMPTY itself rather than a new
        // instance.
        if (jsonObject.has(KEY_EXTERNAL_METADATA))
        {
            JSONObject externalMetaData = jsonObject.getJSONObject(KEY_EXTERNAL_METADATA);
            final String uuid = externalMetaData.optString(KEY_UUID, "");
            // Package name and platform (read below) are required, and getString throws
            // JSONException when either is missing; the uuid falls back to an empty string and the
            // source name to a fixed default.
            final String packageName = externalMetaData.getString(KEY_PACKAGE_NAME);
            final String sourceName = externalMetaData.optString(KEY_SOURCE_NAME, "Google Fit");
            Long weighInTime = null;
            // The time stays null when the key is absent, which matches putJson, since putOpt
            // skips a null time.
            if (externalMetaData.has(KEY_WEIGH_IN_TIME)) {
                weighInTime = externalMetaData.getLong(
                        KEY_WEIGH_IN_TIME);
            }
            final String platform = externalMetaData.getString(KEY_PLATFORM);

            taskAttributionData =
                    new TaskAttributionData(uuid, packageName, sourceName, platform, weighInTime);
        }
        else
        {
            taskAttributionData = EMPTY;
        }
        return taskAttributionData;
    }

    public void putJson(JSONObject jsonObject) throws JSONException {
        // This is a reference check, so only the EMPTY instance is skipped, and the task JSON then
        // gets no metadata key at all.
        if (EMPTY != this) {
            final JSONObject metadata = new JSONObject();
            metadata.put(KEY_UUID, uuid);
            metadata.put(KEY_PACKAGE_NAME, packageName);
            metadata.put(KEY_SOURCE_NAME, sourceName);
            metadata.putOpt(KEY_WEIGH_IN_TIME, weighInTime);
            metadata.put(KEY_PLATFORM, platform);
            jsonObject.put(TaskAttributionData.KEY_EXTERNAL_METADATA, metadata);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPlatform() {
        return platform;
    }

    public Long getWeighInTime() {
        return weighInTime;
    }
}
