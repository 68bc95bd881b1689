/*
 * Attribution data registered under the name "MISFIT", serialized with misfitId and packageName
 * next to the inherited "type" property.
 */
package com.solveren.shared.datastore.attribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MisfitAttributionData extends AbstractAttributionData {
    public final String misfitId;
    public final String packageName;

    @JsonCreator
    public MisfitAttributionData(@JsonProperty("misfitId") String misfitId,
                                 @JsonProperty("packageName") String packageName) {
        this.misfitId = misfitId;
        this.packageName = packageName;
    }
}
