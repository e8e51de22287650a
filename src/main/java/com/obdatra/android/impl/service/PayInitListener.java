/*
 * Turns the server's reply to a payment call into a PaymentResponse and routes it by outcome.
 * Normal replies and HTTP-error replies both end in handleResult, which hides the progress dialog
 * and asks PaymentService.checkResponse whether the reply succeeded. That check also sets the
 * error status and may post the error dialog, so the base onError has nothing left to do. The
 * execute, query and OTP listeners reuse this flow and override onSuccess or onError. The base
 * onSuccess passes the reply to handleInitResult.
 */
package com.obdatra.android.impl.service;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdatra.android.impl.model.PaymentResponse;

import org.json.JSONException;
import org.json.JSONObject;

class PayInitListener implements Response.ErrorListener, Response.Listener<JSONObject> {
    private String TAG = "PayInitListener";
    PaymentService service;

    PayInitListener(PaymentService service) {
        this.service = service;
    }


    @Override
    public void onResponse(JSONObject response) {
        parseResponse(response);
    }

    public void parseResponse(JSONObject response) {
        PaymentResponse payResponse = PaymentResponse.parse(response);
        handleResult(payResponse);
    }

    /**
     * When the failed reply has a body, it is parsed like a normal reply so its error code and
     * text reach checkResponse. With no body or with invalid JSON, the response stays null and
     * counts as a failure.
     */
    public void onErrorResponse(VolleyError error) {
        PaymentResponse payResponse = null;
        StringBuilder errors = new StringBuilder();
        //get status code here
        if (error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;

            String statusCode = String.valueOf(response.statusCode);
            errors.append("Status code is: ").append(statusCode);
            //get response body and parse
            try {
                payResponse = PaymentResponse.parse(new JSONObject(new String(response.data)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            errors.append(", response data is: ").append(payResponse);
            Log.v(TAG, errors.toString());
        } else {
            //no response body to parse
            Log.v(TAG, error.toString());
        }
        handleResult(payResponse);
    }

    private void hideDialog() {
        service.hideProgressDialog();
    }

    private void handleResult(PaymentResponse result) {
        //dismissing progress dialog
        hideDialog();
        if (service.checkResponse(result)) {
            onSuccess(result);
        } else {
            onError(result);
        }
    }

    protected void onSuccess(PaymentResponse response) {
        Log.v(TAG, response.toString());
        service.handleInitResult(response);
    }

    protected void onError(PaymentResponse response) {

    }
}
