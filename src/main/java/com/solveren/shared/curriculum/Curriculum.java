/*
 * Lists the curricula and marks each one as structured or not; getValues returns all of them, or
 * only those whose flag matches the one requested.
 */
package com.solveren.shared.curriculum;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public enum Curriculum {
    NDPP(true),
    OP(true),
    HTN(true),
    PHTN(true),
    VIP(true),
    DBM(true),
    DBMKO(true),
    CDH(true),
    HW(true),
    NDPPV2(true),
    COACH(false),
    FREE(false);

    private boolean isStructured;

    Curriculum(boolean isStructured) {
        this.isStructured = isStructured;
    }

    public boolean isStructured() {
        return isStructured;
    }

    public static List<Curriculum> getValues(@Nullable Boolean isStructured) {
        final Curriculum[] values = values();
        final List<Curriculum> structures = new ArrayList<>(values.length);
        for (Curriculum curr : values) {
            // The null check must come first, because comparing the Boolean with a boolean unboxes
            // it; TRUE keeps the ten structured constants and FALSE keeps COACH and FREE.
            if (isStructured == null || isStructured == curr.isStructured) {
                structures.add(curr);
            }
        }
        return structures;
    }
}
