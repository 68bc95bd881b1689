/*
 * Turns a map of content ids to their latest interaction times into five cumulative recency sets
 * on the user. It measures days back from the user's task generation date and sets one attribute
 * per day cutoff. The bucketing helper builds the sets and the public method writes them.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContentInteractionDataLoaderUtils {

    /**
     * Maps a day cutoff to the attribute that holds content seen fewer than that many days before
     * the generation date.
     */
    private static final Map<Integer, NoomUserAttribute> DAY_CUTOFF_TO_ATTRIBUTE_MAP = new HashMap<Integer, NoomUserAttribute>(){{
        put(7, NoomUserAttribute.CONTENT_IDS_IN_LAST_WEEK);
        put(14, NoomUserAttribute.CONTENT_IDS_IN_LAST_TWO_WEEKS);
        put(21, NoomUserAttribute.CONTENT_IDS_IN_LAST_THREE_WEEKS);
        put(30, NoomUserAttribute.CONTENT_IDS_IN_LAST_THIRTY_DAYS);
        put(60, NoomUserAttribute.CONTENT_IDS_IN_LAST_SIXTY_DAYS);
    }};

    public static void populateAttributesWithLatestInteractions(NoomUser user, Map<String, Calendar> contentLatestInteractionMap) {
        Map<Integer, Set<String>> interactionResults = bucketContentInteractionResults(user, contentLatestInteractionMap);

        for (Map.Entry<Integer, Set<String>> result : interactionResults.entrySet()) {
            NoomUserAttribute attribute = DAY_CUTOFF_TO_ATTRIBUTE_MAP.get(result.getKey());
            user.setAttribute(attribute, result.getValue());
        }
    }

    private static Map<Integer, Set<String>> bucketContentInteractionResults(NoomUser user, Map<String, Calendar> contentLatestInteractionMap) {
        Map<Integer, Set<String>> storageMap = new HashMap<>();
        // Every cutoff gets a set before any interaction is read, so each attribute is written
        // even when no content qualifies, as an empty set.
        for (Integer daysSinceLastSeen : DAY_CUTOFF_TO_ATTRIBUTE_MAP.keySet()) {
            storageMap.put(daysSinceLastSeen, new HashSet<String>());
        }

        long currentClientDateInMillis = user.getTaskGenerationDate().getTimeInMillis();
        for (Map.Entry<String, Calendar> interaction : contentLatestInteractionMap.entrySet()) {
            // 86400000 ms = one day
            int daysSinceInteraction = (int) ((currentClientDateInMillis - interaction.getValue().getTimeInMillis()) / 86400000L);
            for (Map.Entry<Integer, Set<String>> bucketMapping : storageMap.entrySet()) {
                // Buckets overlap rather than partition: content seen 10 days ago fails the 7
                // cutoff but joins the 14, 21, 30 and 60 sets.
                if (daysSinceInteraction < bucketMapping.getKey()) {
                    bucketMapping.getValue().add(interaction.getKey());
                }
            }
        }

        return storageMap;
    }

}
