/*
 * Extends the base task with a weight reading and optional source metadata, which Jackson builds
 * through an annotated constructor so that the metadata fields can stay final.
 */
package com.solveren.shared.tasks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WeighInTaskIOS extends TaskIOS {
    public float weightInKgs;
    @Nullable
    public MetaDataIOS hkMetaData;

    public static class MetaDataIOS extends JsonSerializableWithUnknownPropertySupport {
        @Nonnull
        public final String platform;
        /**
         * Read and written as "name", matching the constructor parameter below.
         */
        @JsonProperty(value="name")
        @Nullable
        public final String sourceName;
        @Nullable
        public final String bundleId;
        @Nullable
        public final String sampleUuid;

        /**
         * Jackson passes null for each absent property; only platform gets a default, so a payload
         * without it yields "healthkit" while the other three fields stay null.
         */
        @JsonCreator
        public MetaDataIOS(
                @Nullable @JsonProperty(value="platform") String platform,
                @Nullable @JsonProperty(value="name") String sourceName,
                @Nullable @JsonProperty(value="bundleId") String bundleId,
                @Nullable @JsonProperty(value="sampleUuid") String sampleUuid) {
            if (platform != null) {
                this.platform = platform;
            } else {
                // A missing platform defaults to HealthKit.
                this.platform = "healthkit";
            }
            this.sourceName = sourceName;
            this.bundleId = bundleId;
            this.sampleUuid = sampleUuid;
        }
    }
}
