/*
 * Polymorphic base for attribution data: Jackson writes a "type" property holding the subtype name
 * registered below and, on reading, uses that name to choose which subclass to build.
 */
package com.solveren.shared.datastore.attribution;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

/**
 * A new subclass has to be listed here; otherwise its "type" value cannot be mapped to a class
 * when reading.
 */
@JsonSubTypes({
                @JsonSubTypes.Type(name = "GOOGLE_FIT", value = GoogleFitAttributionData.class),
                @JsonSubTypes.Type(name = "HEALTH_KIT", value = HealthKitAttributionData.class),
                @JsonSubTypes.Type(name = "MISFIT", value = MisfitAttributionData.class),
                @JsonSubTypes.Type(name = "SHEALTH", value = SHealthAttributionData.class)
})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public abstract class AbstractAttributionData extends JsonSerializableWithUnknownPropertySupport {
    // Asks JsonUtils.getSubTypeName for the name registered for clazz against this base class; for
    // example, MisfitAttributionData.class is registered as "MISFIT" above.
    public static String getTypeName(Class clazz) {
        return JsonUtils.getSubTypeName(AbstractAttributionData.class, clazz);
    }

    // JsonIgnore stops this getter from being written as an extra JSON property next to "type".
    @JsonIgnore
    public String getTypeName() {
        return getTypeName(getClass());
    }
}
