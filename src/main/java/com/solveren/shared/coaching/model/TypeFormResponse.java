/*
 * One form response as read from JSON: its token, the start and submit metadata, the hidden access
 * codes and a string-to-string answer map; unknown properties are skipped.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeFormResponse {
    public final String token;
    public final TypeFormResponseMetadata metadata;
    /**
     * Filled from the JSON key "hidden", not from a key named after this field.
     */
    public final TypeFormResponseHiddenAccessCodes hiddenAccessCodes;
    /**
     * Kept as the deserialized map without copying; a missing "answers" key leaves it null.
     */
    public final Map<String, String> answers;

    @JsonCreator
    public TypeFormResponse(@JsonProperty("token") String token,
                            @JsonProperty("metadata") TypeFormResponseMetadata metadata,
                            @JsonProperty("hidden") TypeFormResponseHiddenAccessCodes hiddenAccessCodes,
                            @JsonProperty("answers") Map<String, String> answers) {
        this.token = token;
        this.metadata = metadata;
        this.hiddenAccessCodes = hiddenAccessCodes;
        this.answers = answers;
    }
}
