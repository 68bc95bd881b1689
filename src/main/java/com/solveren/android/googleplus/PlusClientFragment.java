package com.solveren.android.googleplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * A fragment without a view that holds its activity's Google+ client. The client connects quietly
 * when the activity starts, which succeeds for a user who chose a Google account in this app before;
 * signIn lets the user choose one. Once the client connects, an activity that implements
 * OnSignedInListener is told.
 */
public class PlusClientFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "PlusClientFragment";

    private GoogleApiClient plusClient;
    // the request code of a sign-in that waits for the user to choose an account, or 0
    private int signInRequestCode;

    public interface OnSignedInListener {
        void onSignedInGooglePlus(GoogleApiClient plusClient);
    }

    /**
     * Returns the activity's fragment, adding it first if it has none.
     */
    public static PlusClientFragment getPlusClientFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PlusClientFragment fragment = (PlusClientFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PlusClientFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plusClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        plusClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        plusClient.disconnect();
    }

    public void signIn(int requestCode) {
        signInRequestCode = requestCode;
        plusClient.connect();
    }

    public void signOut() {
        Plus.AccountApi.clearDefaultAccount(plusClient);
        plusClient.disconnect();
    }

    /**
     * The client connects without a resolution activity, so no result belongs to this fragment.
     */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public GoogleApiClient getPlusClient() {
        return plusClient;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (signInRequestCode != 0 && result.hasResolution() && getActivity() != null) {
            result.startResolutionForResult(getActivity(), signInRequestCode);
        }
        signInRequestCode = 0;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        signInRequestCode = 0;
        if (getActivity() instanceof OnSignedInListener) {
            ((OnSignedInListener) getActivity()).onSignedInGooglePlus(plusClient);
        }
    }
}
