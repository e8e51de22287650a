package com.obdatra.android.impl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatra.android.impl.service.PaymentService;

/**
 * Base fragment of the payment flow; falls back to an error view when its content cannot be created.
 */
public abstract class BaseFragment extends Fragment {

    PaymentService paymentService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a PaymentActivity. The service is fetched here so it is set before
        // onCreate and onCreateView run.
        this.paymentService = ((PaymentActivity) activity).getPaymentService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //here it's better to catch all exception

        //add fault resilience cross all fragment
        View rootView = null;

        try {

            // Any Exception from the subclass's content is replaced by the activity's error view,
            // so the screen still shows something. Errors are not caught.
            rootView = createContentView(inflater, container, savedInstanceState);

        } catch (Exception exception) {

            PaymentActivity mainActivity = (PaymentActivity) getActivity();

            rootView = mainActivity.createErrorView(inflater, container, savedInstanceState, exception);
        }

        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);
}
