/*
 * Builds the screen where the user types a one-time code. It binds the channel icon, shows the
 * payment info as HTML, and submits the code to the service when the confirm button is tapped. The
 * message given to newInstance only decides whether the error line is shown; its text is not
 * displayed. A ChannelException from confirmPayment shows a hint to retry. A PaymentException
 * shows a snackbar whose action asks the service to go back.
 */
package com.obdatra.android.impl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatra.android.R;
import com.obdatra.android.impl.error.ChannelException;
import com.obdatra.android.impl.error.PaymentException;

/**
 * A fragment where the user enters the one-time password to confirm the payment.
 */
public class PayOtpFragment extends BaseFragment {

    /**
     * newInstance writes the message under this key and createContentView reads it.
     */
    static String argumentName = "ArgumentName";

    /**
     * Passing null or an empty string keeps the error line hidden.
     */
    public static PayOtpFragment newInstance(String errormsg) {

        Bundle args = new Bundle();

        args.putSerializable(argumentName, errormsg);
        PayOtpFragment fragment = new PayOtpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.title_pay_otp);

    }

    @Override
    public View createContentView(LayoutInflater inflater, final ViewGroup container,
                                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pay_otp, container, false);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //step 0, setup page layout
        //bind icon to page parent layout body
        paymentService.bindChannelIcon(rootView.findViewById(R.id.pay_icon_layout));

        //step 1. show payment basic info
        TextView instruction = rootView.findViewById(R.id.pay_otp_instruction);

        // The null check lets a layout without this view skip the info text.
        if (instruction != null) {
            String message = paymentService.buildPayInfoHtml();

            // The service's string is read as HTML, so tags in it render as formatting rather than
            // as text.
            instruction.setText(Html.fromHtml(message));
        }

        //step 2, whether show error msg
        String errormsg = (String) getArguments().getSerializable(argumentName);
        // TextUtils.isEmpty treats null and "" the same, so newInstance(null) and newInstance("")
        // both leave the line hidden.
        if (!TextUtils.isEmpty(errormsg)) {
            TextView errorInstruction = rootView.findViewById(R.id.pay_otp_error_instruction);

            if (errorInstruction != null) {
                errorInstruction.setVisibility(View.VISIBLE);
            }
        }

        //step 3, input otp and check clicking button
        final FloatingActionButton confirmButton = rootView.findViewById(R.id.pay_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The code can be null if the field is not found, and it is passed on
                    // unchanged.
                    String otpCode = getOtpCode();

                    // Only the two exception types below are caught. This runs on a click, after
                    // onCreateView has returned, so BaseFragment's fallback no longer covers it.
                    paymentService.confirmPayment(otpCode);

                } catch (ChannelException ex) {
                    //user input is not correct
                    Snackbar.make(v, getResources().getString(R.string.snackbar_payotp), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (PaymentException ex) {
                    //payment failed, offer to go back
                    Snackbar.make(v, getResources().getString(R.string.snackbar_payotp_error), Snackbar.LENGTH_LONG)
                            .setAction(getResources().getString(R.string.button_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    paymentService.notifyBackPressed();
                                }
                            }).show();
                }

            }
        });

        return rootView;
    }

    private String getOtpCode() {

        String otpCode = null;

        Activity parentActivity = getActivity();

        // The search covers the whole activity, not rootView, so it finds the field only while
        // this fragment's layout is attached.
        EditText otpEdit = parentActivity.findViewById(R.id.pay_otp_code);

        if (otpEdit != null) {
            otpCode = otpEdit.getText().toString();
        }


        return otpCode;
    }
}
