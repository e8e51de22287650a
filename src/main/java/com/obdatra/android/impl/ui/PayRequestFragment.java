/*
 * Builds the payment-request screen. The fragment gets an input-type string in its arguments.
 * createContentView binds the channel icon and payment detail from paymentService, then
 * inflatePart maps that string to an InputType and adds the matching input part, filling its
 * spinners. Posted focus requests then move focus to the input fields. The confirm button collects
 * the values of the fields that exist through buildPaymentDetails and passes them to
 * paymentService.executePayment. The up arrow appears only when the service has more than one
 * channel, and it returns to the bank list in PaymentActivity.
 */
package com.obdatra.android.impl.ui;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.obdatra.android.R;
import com.obdatra.android.impl.error.ChannelException;
import com.obdatra.android.impl.model.InputType;
import com.obdatra.android.impl.model.PaymentDetails;

import java.util.List;

import lombok.SneakyThrows;

public class PayRequestFragment extends BaseFragment {

    /**
     * Set by inflatePart from the argument string, so it stays null until createContentView has
     * run.
     */
    InputType interactionType;
    /**
     * Bundle key used by both newInstance and inflatePart; both must use the same key or the input
     * type cannot be read back.
     */
    static String argumentName = "ArgumentName";

    /**
     * The type string is stored as given and checked only later, in inflatePart, where a null from
     * InputType.fromValue makes view creation throw ChannelException.
     */
    public static PayRequestFragment newInstance(String interactionType) {
        PayRequestFragment fragment = new PayRequestFragment();
        Bundle args = new Bundle();
        args.putSerializable(argumentName, interactionType);
        fragment.setArguments(args);
        return fragment;
    }

    public PayRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment does not get onOptionsItemSelected for the up (home) item.
        setHasOptionsMenu(true);

        getActivity().setTitle(R.string.title_pay_req);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_pay_req, container, false);

        // A null channel list or a list with one entry gives false and hides the up arrow; two or
        // more channels give true.
        boolean finishOptionVisible = (paymentService.getChannels() != null) && paymentService.getChannels().size() > 1;

        // The host must be an AppCompatActivity with a support action bar, or this cast and the
        // call below fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(finishOptionVisible);

        View iconLayout = view.findViewById(R.id.pay_icon_layout);
        paymentService.bindChannelIcon(iconLayout);

        ViewGroup detailLayout = view.findViewById(R.id.pay_detail_layout);
        paymentService.bindPayDetail(detailLayout);

        // Must run before the field lookups below, because the input fields and spinners live in
        // the part it inflates into pay_req_frame_layout.
        this.inflatePart(inflater, view);


        FloatingActionButton fab = view.findViewById(R.id.pay_confirm);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildPaymentDetails reads the fields through the activity's view tree, not through
                // this local view.
                PaymentDetails details = buildPaymentDetails();
                try {
                    // Only ChannelException is caught here; on that failure the user stays on this
                    // screen and sees a long snackbar.
                    paymentService.executePayment(details);
                } catch (ChannelException e) {
                    Snackbar.make(v, getResources().getString(R.string.snackbar_payreq), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });


        // Each call posts its own focus request, and the requests run in the order they were
        // posted, so a later field that exists takes focus from an earlier one. The pin field is
        // tried only when no code field was found.
        focusField(view, R.id.pay_req_mobile);
        focusField(view, R.id.pay_req_email);
        if (!focusField(view, R.id.pay_req_vr_code))
            focusField(view, R.id.pay_req_vr_pin);

        return view;
    }

    /**
     * Returns whether the field exists in this view, not whether it got focus; the focus work is
     * posted to the view's queue, so it runs later, after the returned view is in place.
     */
    private boolean focusField(View view, int id)
    {
        final EditText editText = view.findViewById(id);
        if (editText != null) {
            editText.setFocusableInTouchMode(true);
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();

                    // Sends a synthetic DPAD_CENTER key-up to the field right after focusing it.
                    editText.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                }
            });

            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The host must be PaymentActivity; any other host makes this cast throw
            // ClassCastException.
            case android.R.id.home:
                ((PaymentActivity)getActivity()).showBankListFragment();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SneakyThrows
    private void inflatePart(LayoutInflater inflater, View view)
    {
        ViewGroup group = view.findViewById(R.id.pay_req_frame_layout);

        // A null result from fromValue, for example when the argument is missing, stops view
        // creation with ChannelException.
        interactionType = InputType.fromValue((String) this.getArguments().getSerializable(argumentName));
        if (interactionType == null) throw new ChannelException("Invalid interaction type!");

        switch (interactionType) {
            // MSISDN and MSISDN_OTP share one layout and the same bank pay-at spinner setup.
            case MSISDN:
            case MSISDN_OTP:
                inflater.inflate(R.layout.part_msisdn_pay_req, group);

                List<String> msisdnBankPayAtTypes = paymentService.getBankPayAtTypes();
                // A null list hides the spinner with GONE but leaves it in the tree with no
                // adapter, so buildPaymentDetails still finds it and reads a null selected item.
                if (msisdnBankPayAtTypes != null) {
                    Spinner spinner = group.findViewById(R.id.bank_pay_at_spinner);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, msisdnBankPayAtTypes);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                } else {
                    View spinner = group.findViewById(R.id.bank_pay_at_spinner);
                    spinner.setVisibility(View.GONE);
                }
                break;
            case EMAIL:
                inflater.inflate(R.layout.part_email_pay_req, group);

                List<String> emailBankPayAtTypes = paymentService.getBankPayAtTypes();
                // Same spinner handling as the MSISDN branch, applied to the email layout.
                if (emailBankPayAtTypes != null) {
                    Spinner spinner = group.findViewById(R.id.bank_pay_at_spinner);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, emailBankPayAtTypes);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                } else {
                    View spinner = group.findViewById(R.id.bank_pay_at_spinner);
                    spinner.setVisibility(View.GONE);
                }
                break;
            // The voucher code and pin parts have no spinner to fill.
            case VR_CODE:
                inflater.inflate(R.layout.part_vr_code_pay_req, group);
                break;
            case VR_PIN:
                inflater.inflate(R.layout.part_vr_pin_pay_req, group);
                break;
            case VR_PIN_CODE:
                inflater.inflate(R.layout.part_vr_pin_code_pay_req, group);

                List<String> vrCardTypes = paymentService.getVrCardTypes();
                // A null card-type list hides the voucher card spinner in the same way as the bank
                // spinner above.
                if (vrCardTypes != null) {
                    Spinner spinner = group.findViewById(R.id.vr_card_spinner);
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, vrCardTypes);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                } else {
                    View spinner = group.findViewById(R.id.vr_card_spinner);
                    spinner.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Each value is read only if its view exists in the inflated part, so setters for missing
     * views are never called. For example, when only the email field and the bank spinner exist,
     * just setPayerEmail and setBankPayAt run. If the activity has no pay_req_frame_layout, an
     * empty PaymentDetails is returned.
     */
    public PaymentDetails buildPaymentDetails() {

        PaymentDetails details = new PaymentDetails();

        View view =  getActivity().findViewById(R.id.pay_req_frame_layout);
        if (view != null) {
            EditText mobile = view.findViewById(R.id.pay_req_mobile);
            if (mobile != null) {
                details.setPayerMobileNo(mobile.getText().toString());
            }

            EditText email = view.findViewById(R.id.pay_req_email);
            if (email != null) {
                details.setPayerEmail(email.getText().toString());
            }

            EditText vrCode = view.findViewById(R.id.pay_req_vr_code);
            if (vrCode != null) {
                details.setVoucherCode(vrCode.getText().toString());
            }


            EditText vrPin = view.findViewById(R.id.pay_req_vr_pin);
            if (vrPin != null) {
                details.setVoucherPin(vrPin.getText().toString());
            }

            Spinner spinner = view.findViewById(R.id.bank_pay_at_spinner);
            if (spinner != null) {
                // getSelectedItem returns null when the spinner has no adapter or no entries, so
                // the bank pay-at value can be null.
                details.setBankPayAt((String) spinner.getSelectedItem());
            }

            Spinner vrCardSpinner = view.findViewById(R.id.vr_card_spinner);
            if (vrCardSpinner != null) {
                details.setVrCardType((String) vrCardSpinner.getSelectedItem());
            }
        }

        return details;
    }
}
