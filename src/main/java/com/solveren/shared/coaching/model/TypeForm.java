/*
 * Top-level form payload holding a question list and a response list; ignoreUnknown makes Jackson
 * skip any other JSON properties instead of failing.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeForm {
    /**
     * Null when the "questions" key is absent, not an empty list.
     */
    public final List<TypeFormQuestion> questions;
    public final List<TypeFormResponse> responses;

    @JsonCreator
    public TypeForm(@JsonProperty("questions") List<TypeFormQuestion> questions,
                    @JsonProperty("responses") List<TypeFormResponse> responses) {
        this.questions = questions;
        this.responses = responses;
    }
}
