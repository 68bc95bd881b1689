/*
 * Defines the base JSON model for a task, which Jackson reads into a subtype chosen by the "_type"
 * property, and holds the lock flag, update time, date, extra-task flag, UUID and score that every
 * subtype shares.
 */
package com.solveren.shared.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.UUIDDeserializer;
import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

import java.util.Calendar;
import java.util.UUID;

/**
 * A "_type" value of WEIGH_IN makes Jackson build a WeighInTaskIOS; it is the only registered
 * name.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "_type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = WeighInTaskIOS.class, name = "WEIGH_IN"),
})
public class TaskIOS extends JsonSerializableWithUnknownPropertySupport {
    public static enum TaskType {
        WEIGH_IN
    }

    public boolean isLocked;
    public Calendar timeUpdated;
    @JsonProperty(value="time")
    public Calendar date;
    public boolean isExtraTask;

    @JsonDeserialize(using = UUIDDeserializer.class)
    public UUID uuid;
    public float score;
}
