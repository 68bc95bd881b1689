/*
 * The product variants that shared code tells apart, one constant each.
 */
package com.solveren.shared;

public enum Product {
    COACH,
    HEALTH,
    HEALTH_ALLIANZ,
    HEALTH_DEMO
}
