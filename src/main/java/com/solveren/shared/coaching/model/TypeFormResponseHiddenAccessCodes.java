/*
 * Holds the user and coach access codes of a form response, read from the lower-case JSON keys
 * "useraccesscode" and "coachaccesscode".
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeFormResponseHiddenAccessCodes {
    public final String coachAccessCode;
    public final String userAccessCode;

    /**
     * The constructor takes the user code first, the reverse of the field order, so direct callers
     * must pass (user, coach).
     */
    @JsonCreator
    public TypeFormResponseHiddenAccessCodes(@JsonProperty("useraccesscode") String userAccessCode,
                                             @JsonProperty("coachaccesscode") String coachAccessCode) {
        this.coachAccessCode = coachAccessCode;
        this.userAccessCode = userAccessCode;
    }
}
