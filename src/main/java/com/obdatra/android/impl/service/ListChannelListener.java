/*
 * Receives the reply to a channel-list request and decides whether the server's channels or a
 * local fallback list are shown. A normal JSON reply and a failed HTTP reply are both turned into
 * a ListChannelResponse and passed to handleResult. handleResult first hides the progress dialog,
 * then calls either PaymentService.loadChannels with the server channels or
 * PaymentService.parseChannels for the request's country. The payment request is kept so that its
 * amount and country are at hand when the reply arrives.
 */
package com.obdatra.android.impl.service;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdatra.android.impl.model.ListChannelResponse;
import com.obdatra.android.impl.model.PaymentRequest;

import org.json.JSONException;
import org.json.JSONObject;

class ListChannelListener implements Response.ErrorListener, Response.Listener<JSONObject> {
    private String TAG = "ListChannelListener";
    PaymentService service;
    PaymentRequest payRequest;

    ListChannelListener(PaymentService service, PaymentRequest payRequest) {
        this.service = service;
        this.payRequest = payRequest;
    }

    @Override
    public void onResponse(JSONObject response) {
        parseResponse(response);
    }

    public void parseResponse(JSONObject response) {
        ListChannelResponse payResponse = ListChannelResponse.fromJson(response);
        handleResult(payResponse);
    }

    /**
     * An error that carries a body is still parsed as JSON, using the platform default charset, so
     * the server's answer can be logged. A body that is not JSON leaves the result null, which
     * handleResult treats as a failure.
     */
    public void onErrorResponse(VolleyError error) {
        ListChannelResponse payResponse = null;
        StringBuilder errors = new StringBuilder();
        //get status code here
        if (error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;

            String statusCode = String.valueOf(response.statusCode);
            errors.append("Status code is: ").append(statusCode);
            //get response body and parse
            try {
                payResponse = ListChannelResponse.fromJson(new JSONObject(new String(response.data)));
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

    private void handleResult(ListChannelResponse result) {
        //dismissing progress dialog
        hideDialog();
        // Success needs all three: a parsed reply, a status of exactly "0", and a non-null channel
        // list. Anything else goes to the local fallback.
        if (null == result || !"0".equals(result.getStatus()) || null == result.getChannels()) {
            onError(result);
        } else {
            onSuccess(result);
        }
    }

    protected void onSuccess(ListChannelResponse result) {
        Log.v(TAG + " success ", result.toString());
        service.loadChannels(payRequest, result);
    }

    protected void onError(ListChannelResponse result) {
        if (null != result) {
            Log.v(TAG + " error ", result.toString());
        }
        service.parseChannels(payRequest.getCountry());
    }
}
