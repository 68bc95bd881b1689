/*
 * Names the two mobile platforms a client can run on.
 */
package com.solveren.shared;

public enum Platform {
    ANDROID,
    IOS
}
