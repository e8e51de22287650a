/*
 * Supplies an indeterminate progress dialog whose title and message come from string resources.
 * PaymentActivity makes it non-cancelable when showing it on ShowInprogressDialog. It dismisses it
 * on HideInprogressDialog or before saving state.
 */
package com.obdatra.android.impl.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obdatra.android.R;

/**
 * A fragment to hold an indeterminate progress dialog.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        Bundle args = new Bundle();
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(R.string.dialog_title);
        progressDialog.setMessage(getResources().getString(R.string.dialog_message));
        return progressDialog;

    }
}
