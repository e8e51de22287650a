/*
 * Builds an alert dialog from the error layout that shows a message passed in through the
 * arguments. The host must be a PaymentActivity, whose service formats the message. The dialog's
 * Close button runs the activity's back handling.
 */
package com.obdatra.android.impl.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatra.android.R;

/**
 * A fragment to hold a dialog which shows an error with an option to dismiss the dialog.
 */
public class ErrorDialogFragment extends DialogFragment {
    /**
     * newInstance stores the message under this key and onCreateDialog reads it back, so both must
     * use the same key.
     */
    static String argumentName = "ArgumentName";

    public static ErrorDialogFragment newInstance(String errormsg) {
        Bundle args = new Bundle();
        // The message travels in the arguments, so a dialog that the framework re-creates still
        // has it.
        args.putSerializable(argumentName, errormsg);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is passed because setView on the builder gives the layout its place in the
        // dialog.
        View dialoglayout = inflater.inflate(R.layout.fragment_error, null);


        ImageView errorIcon = dialoglayout.findViewById(R.id.pay_error_icon);
        errorIcon.setImageResource(R.drawable.ic_error);

        String errormsg =  (String) getArguments().getSerializable(argumentName);
        TextView errorTitle = dialoglayout.findViewById(R.id.pay_error_title);
        errorTitle.setText(((PaymentActivity) getActivity()).getPaymentService().buildErrorMessage(errormsg));

        //hide button
        Button errorClose = dialoglayout.findViewById(R.id.pay_error_button);
        // The layout's own close button stays hidden because the dialog's positive button does
        // that job here.
        errorClose.setVisibility(View.GONE);

        return builder
                .setView(dialoglayout)
                .setPositiveButton(R.string.button_close,
                        new DialogInterface.OnClickListener() {
                            // In PaymentActivity, onBackPressed calls finishPayment before the
                            // default back handling.
                            public void onClick(DialogInterface dialog, int which) {
                                // trigger go back action in main UI.
                                getActivity().onBackPressed();
                            }
                        }
                )
                .create();
    }
}
