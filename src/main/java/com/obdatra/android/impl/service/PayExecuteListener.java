/*
 * Handles the reply to an execute-payment request. It reuses the base listener's parsing and
 * checks and changes only where a successful reply goes: PaymentService.handleExecuteResult.
 */
package com.obdatra.android.impl.service;

import android.util.Log;

import com.obdatra.android.impl.model.PaymentResponse;

class PayExecuteListener extends PayInitListener {
    private String TAG = "PayExecuteListener";
    PayExecuteListener(PaymentService service) {
        super(service);
    }

    @Override
    protected void onSuccess(PaymentResponse response) {
        Log.v(TAG, response.toString());
        service.handleExecuteResult(response);
    }

}
