/*
 * Handles the reply to an OTP confirmation. On success it calls handleQueryResult to set the final
 * status and close the screen. A parsed failure re-shows the OTP screen with the server's error
 * text through handleOtpError.
 */
package com.obdatra.android.impl.service;

import android.util.Log;

import com.obdatra.android.impl.model.PaymentResponse;

class PayOtpListener extends PayInitListener {
    private String TAG = "PayOtpListener";

    PayOtpListener(PaymentService service) {
        super(service);
    }

    @Override
    protected void onSuccess(PaymentResponse response) {
        Log.v(TAG, response.toString());
        service.handleQueryResult(response);
    }

    @Override
    protected void onError(PaymentResponse response) {
        if (response != null) {
            Log.v(TAG, response.toString());
            service.handleOtpError(response);
        }
    }
}
