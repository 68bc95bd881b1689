/*
 * Exposes one permission name as a compile-time string constant for lookups.
 */
package com.lorbebex.resources;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.solveren.walk.permission.C2D_MESSAGE";
	}
}
