/*
 * Immutable JSON model of a call script (form id, name, creation time), built by Jackson through
 * the annotated constructor and written from its public final fields.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CoachCallScript {
    public final String typeFormId;
    public final String name;
    public final Calendar timeCreated;

    /**
     * The property names equal the field names, so reading and writing use the same JSON keys.
     */
    @JsonCreator
    public CoachCallScript(@JsonProperty("typeFormId") String typeFormId, @JsonProperty("name") String name,
                    @JsonProperty("timeCreated") Calendar timeCreated) {
        this.typeFormId = typeFormId;
        this.name = name;
        this.timeCreated = timeCreated;
    }
}
