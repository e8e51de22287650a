/*
 * Shows the payment result screen: the channel icon, an HTML instruction text built by
 * paymentService, and the payment code when the service has one. The up arrow is turned off. The
 * confirm button asks for confirmation in a snackbar before it calls
 * paymentService.notifyBackPressed.
 */
package com.obdatra.android.impl.ui;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatra.android.R;

public class PayResponseFragment extends BaseFragment {


    public PayResponseFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments are an empty bundle, because the screen reads everything it shows from
     * paymentService.
     */
    public static PayResponseFragment newInstance() {
        PayResponseFragment fragment = new PayResponseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.title_pay_rsp);
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_pay_rsp, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Up navigation is always off here, so the action bar gives no way back to the bank list
        // from this screen.
        actionBar.setDisplayHomeAsUpEnabled(false);

        View iconLayout = view.findViewById(R.id.pay_icon_layout);
        paymentService.bindChannelIcon(iconLayout);

        TextView textView = view.findViewById(R.id.pay_rsp_instruction);
        if (textView != null) {
            // The service returns HTML markup, which Html.fromHtml turns into styled text before
            // it is set.
            textView.setText(Html.fromHtml(paymentService.buildPayInfoHtml()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstructionClick(v);
                }
            });
        }

        textView = view.findViewById(R.id.pay_rsp_paymentCode_label);
        // TextUtils.isEmpty treats null and empty the same, so either one hides the label.
        // INVISIBLE keeps the label's space in the layout, unlike GONE, and the code text view
        // itself is left as it is in that case.
        if (TextUtils.isEmpty(paymentService.getPaymentCode())) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);

            textView = view.findViewById(R.id.pay_rsp_paymentCode);
            if (textView != null) {
                // Wrapping the code in h4 makes Html.fromHtml render it as a bold heading.
                textView.setText(Html.fromHtml("<h4>"+paymentService.getPaymentCode()+"</h4>"));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstructionClick(v);
                }
            });
        }

        FloatingActionButton fab = view.findViewById(R.id.pay_confirm);
        // The button alone does not finish the payment. The payment finishes only when the snackbar
        // action is tapped, and a snackbar that times out leaves the payment open.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each tap shows a new snackbar, and only the action's listener, not this button
                // listener, calls paymentService.
                Snackbar.make(v, getResources().getString(R.string.snackbar_payrsp), Snackbar.LENGTH_LONG)
                        .setAction(getResources().getString(R.string.button_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                paymentService.notifyBackPressed();
                            }
                        }).show();
            }
        });

        return view;
    }

    private void onInstructionClick(View view)
    {
        // Clicks on the instruction and payment code are ignored.
    }
}
