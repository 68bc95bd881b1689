/*
 * Start and submit timestamps of a form response, read from the JSON keys "date_land" and
 * "date_submit" and exposed as timeStarted and timeSubmitted.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeFormResponseMetadata {
    public final Calendar timeStarted;
    public final Calendar timeSubmitted;

    /**
     * Either value is null when its key is absent from the JSON.
     */
    @JsonCreator
    public TypeFormResponseMetadata(@JsonProperty("date_land") Calendar timeStarted,
                                    @JsonProperty("date_submit") Calendar timeSubmitted) {
        this.timeStarted = timeStarted;
        this.timeSubmitted = timeSubmitted;
    }
}
