/*
 * Flattened record of one answered question: which form and response it came from, the user and
 * coach access codes, the question id and text, the answer, and the start and submit times.
 * Jackson builds it through the annotated constructor and serializes its public final fields; no
 * value is checked, so any of them may be null.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class CoachCallScriptQuestionAnswerPair {
    public final String typeFormId;
    public final String responseToken;
    public final String userAccessCode;
    public final String coachAccessCode;
    public final String questionId;
    public final String question;
    public final String answer;
    public final Calendar timeStarted;
    public final Calendar timeSubmitted;

    /**
     * All nine arguments are positional, and most are Strings, so swapping two of them compiles
     * silently; for example, passing userAccessCode and coachAccessCode in reverse order gives no
     * error.
     */
    @JsonCreator
    public CoachCallScriptQuestionAnswerPair(@JsonProperty("typeFormId") String typeFormId,
                                             @JsonProperty("responseToken") String responseToken,
                                             @JsonProperty("userAccessCode") String userAccessCode,
                                             @JsonProperty("coachAccessCode") String coachAccessCode,
                                             @JsonProperty("questionId") String questionId,
                                             @JsonProperty("question") String question,
                                             @JsonProperty("answer") String answer,
                                             @JsonProperty("timeStarted") Calendar timeStarted,
                                             @JsonProperty("timeSubmitted") Calendar timeSubmitted) {
        this.typeFormId = typeFormId;
        this.responseToken = responseToken;
        this.userAccessCode = userAccessCode;
        this.coachAccessCode = coachAccessCode;
        this.questionId = questionId;
        this.question = question;
        this.answer = answer;
        this.timeStarted = timeStarted;
        this.timeSubmitted = timeSubmitted;
    }
}
