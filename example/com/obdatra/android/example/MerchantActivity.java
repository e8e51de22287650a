/*
 * Builds a payment request for a fixed merchant and order, hands it with a main-looper Handler to
 * the pay task from SdkPayTaskFactory, and prints whatever object the task posts back. The
 * PayServer is started in onCreate before the request is built, because the request carries its
 * url, and it is stopped in onDestroy.
 */
package com.obdatra.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdatra.android.sdk.SdkPayRequest;
import com.obdatra.android.sdk.SdkPayTaskFactory;

import java.io.IOException;

import payserver.PayServer;

/**
 * The merchant app's part of a payment: builds the request, starts the pay task and prints the
 * result its Handler receives. Its pay server is the stand-in from stubs/payserver.
 */
public class MerchantActivity extends Activity {
    private PayServer payServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to start the server is rethrown unchecked, since onCreate cannot declare
            // IOException; the activity then fails to create.
            payServer = new PayServer("M001", "merchant-key");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        SdkPayRequest request = new SdkPayRequest();
        request.setMerchantNo("M001");
        request.setMerchantKey("merchant-key");
        // The url comes from the running server, so the server must exist before this line.
        request.setPayServerUrl(payServer.url());
        request.setOrderNo("ORDER-1");
        request.setAmount("10000");
        request.setCurrency("IDR");
        request.setProductName("Gold coins");
        request.setCountry("ID");
        request.setFrpCodes(new String[]{"ID-DCB-TELKOMSEL"});

        // The Handler is bound to the main looper, so handleMessage runs on the UI thread
        // whichever thread the pay task posts from.
        SdkPayTaskFactory.getInstance(this).pay(request, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                System.out.println("Merchant app got " + message.obj);
            }
        });
    }

    @Override
    protected void onDestroy() {
        payServer.stop();
        super.onDestroy();
    }
}
