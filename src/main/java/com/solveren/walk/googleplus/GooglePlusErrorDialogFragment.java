/*
 * Shows the Google Play services error dialog for a given error code inside a DialogFragment,
 * passing both codes through fragment arguments so they survive fragment recreation.
 */
package com.solveren.walk.googleplus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.plus.GooglePlusUtil;

public final class GooglePlusErrorDialogFragment extends DialogFragment {
    
    public static final String ARG_ERROR_CODE = "errorCode";
    public static final String ARG_REQUEST_CODE = "requestCode";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        return GooglePlusUtil.getErrorDialog(bundle.getInt(ARG_ERROR_CODE), getActivity(), bundle.getInt(ARG_REQUEST_CODE));
    }
    
    /**
     * onCreateDialog reads both codes from the arguments set here, so an instance built with the
     * bare constructor has no bundle to read.
     */
    public static DialogFragment create(int errorCode, int requestCode) {
        DialogFragment dialog = new GooglePlusErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ERROR_CODE, errorCode);
        bundle.putInt(ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(bundle);
        return dialog;
    }
}
