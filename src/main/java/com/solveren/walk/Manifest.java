/*
 * Declares the app's own C2D_MESSAGE permission name as a constant string.
 */
package com.solveren.walk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solveren.walk.permission.C2D_MESSAGE";
    }
}
