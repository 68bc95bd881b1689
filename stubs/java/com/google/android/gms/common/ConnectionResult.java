// Stand-in for Google Play services' ConnectionResult (sign-in services are not rebuilt): the
// resolution of a required sign-in is the account picker, which here chooses the configured account
// at once and connects the client again.
package com.google.android.gms.common;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final GoogleApiClient client;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, GoogleApiClient client) {
        this.errorCode = errorCode;
        this.client = client;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED && client != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        client.setAccountChosen(true);
        client.connect();
    }
}
