// Stand-in for the Facebook SDK 3.x Session (sign-in services are not rebuilt): one active session
// per process that opens with the permissions asked for and tells its status callbacks.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private List<String> permissions = Collections.emptyList();

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /** Stands in for the login screen: the configured user grants the permissions asked for. */
    public void openForRead(List<String> readPermissions) {
        permissions = new ArrayList<String>(readPermissions);
        setState(SessionState.OPENING);
        setState(SessionState.OPENED);
    }

    public final void closeAndClearTokenInformation() {
        permissions = Collections.emptyList();
        setState(SessionState.CLOSED);
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
