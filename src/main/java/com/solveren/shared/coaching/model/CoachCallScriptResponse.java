/*
 * Groups one submitted call script: the script it answers, its response token, the question-answer
 * pairs and the start and submit times. The fields are final, but the list is stored as passed in,
 * so its contents can still change through the caller's reference.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CoachCallScriptResponse {
    public final CoachCallScript callScript;
    public final String responseToken;
    /**
     * Jackson passes null for a creator property missing from the JSON, so this can be null rather
     * than an empty list.
     */
    public final List<CoachCallScriptQuestionAnswerPair> responses;
    public final Calendar timeStarted;
    public final Calendar timeSubmitted;

    @JsonCreator
    public CoachCallScriptResponse(@JsonProperty("callScript") CoachCallScript callScript,
                                   @JsonProperty("responseToken") String responseToken,
                                   @JsonProperty("responses") List<CoachCallScriptQuestionAnswerPair> responses,
                                   @JsonProperty("timeStarted") Calendar timeStarted,
                                   @JsonProperty("timeSubmitted") Calendar timeSubmitted) {
        this.callScript = callScript;
        this.responseToken = responseToken;
        this.responses = responses;
        this.timeStarted = timeStarted;
        this.timeSubmitted = timeSubmitted;
    }
}
