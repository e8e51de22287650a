/*
 * Starts the payment screen for a request and later hands the result back to the caller's Handler.
 * pay stores the handler under a merchant-and-order key, then launches PaymentActivity with the
 * request as an extra. dispatchResult runs when payment finishes; it looks the handler up by the
 * same key, sends the result as the message object and removes the entry.
 */
package com.obdatra.android.impl.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdatra.android.impl.ui.PaymentActivity;
import com.obdatra.android.sdk.SdkPayConstants;
import com.obdatra.android.sdk.SdkPayRequest;
import com.obdatra.android.sdk.SdkPayResult;
import com.obdatra.android.sdk.SdkPayTask;

import java.util.HashMap;

public class PayTaskHandler implements SdkPayTask {
    /**
     * Static and locked on itself because entries are shared by all instances and the static
     * dispatchResult. A second pay with the same key replaces the earlier handler.
     */
    private static final HashMap<String, Handler> pendingHandlers = new HashMap<String, Handler>();
    private Activity activity;

    public PayTaskHandler(Activity activity) {
        this.activity = activity;
    }

    static void dispatchResult(SdkPayRequest request, SdkPayResult result) {
        synchronized (pendingHandlers) {
            Handler handler = pendingHandlers.get(requestKey(request));
            if (handler != null) {
                Message message = new Message();
                message.obj = result;
                handler.sendMessage(message);
                pendingHandlers.remove(requestKey(request));
            }
        }
    }

    @Override
    public void pay(SdkPayRequest request, Handler handler) {
        synchronized (pendingHandlers) {
            pendingHandlers.put(requestKey(request), handler);
        }

        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(SdkPayConstants.ReqestName, request);
        activity.startActivity(intent);
    }

    /**
     * For merchant "M1" and order "O9", the key is "M1##O9".
     */
    private static String requestKey(SdkPayRequest request) {
        return request.getMerchantNo() + "##" + request.getOrderNo();
    }
}
