/*
 * Lists the clustering states and turns a name into one through the shared EnumUtils lookup.
 */
package com.solveren.wlc.groups.model;

import com.lorbebex.common.utils.EnumUtils;

public enum ClusteringStatus {
    WAITING,
    CLUSTERED,
    CANCELLED,
    HOLDING;

    public static ClusteringStatus safeValueOf(String string) {
        return EnumUtils.safeValueOf(ClusteringStatus.class, string);
    }
}
