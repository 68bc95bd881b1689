// Stand-in for the Facebook SDK 3.x SessionState (sign-in services are not rebuilt).
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
