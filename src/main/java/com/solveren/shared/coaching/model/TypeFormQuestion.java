/*
 * One form question read from JSON as an id and its text, with every other property of the source
 * object ignored.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeFormQuestion {
    public final String id;
    public final String question;

    @JsonCreator
    public TypeFormQuestion(@JsonProperty("id") String id, @JsonProperty("question") String question) {
        this.id = id;
        this.question = question;
    }
}
