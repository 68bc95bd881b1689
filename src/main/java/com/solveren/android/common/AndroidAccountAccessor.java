/*
 * A source for the name of a Google account, supplied by implementers.
 */
package com.solveren.android.common;

public interface AndroidAccountAccessor {

    String getGoogleAccountName();
}
