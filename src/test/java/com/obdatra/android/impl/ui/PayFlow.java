/*
 * Lets UI tests act as a merchant app: it starts a PayServer with fixed merchant credentials,
 * builds requests aimed at it, calls pay from a bare Activity and builds PaymentActivity from the
 * intent that pay started. Results posted to the merchant Handler collect in results, and await
 * with its wrappers idles the main looper until a condition holds. start must come before any
 * method that uses activity or controller, and close ends each test by destroying the activity,
 * clearing static state and stopping the server.
 */
package com.obdatra.android.impl.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obdatra.android.R;
import com.obdatra.android.impl.service.StaticState;
import com.obdatra.android.sdk.SdkPayRequest;
import com.obdatra.android.sdk.SdkPayResult;
import com.obdatra.android.sdk.SdkPayTaskFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import payserver.PayServer;

/**
 * Runs a payment as a merchant app does, through SdkPayTaskFactory, against the pay-server
 * stand-in, and waits for what the flow shows.
 */
public class PayFlow {
    public static final String MERCHANT_NO = "M001";
    /**
     * Matches the key the server was created with; a test swaps in another key to have the server
     * refuse.
     */
    public static final String MERCHANT_KEY = "merchant-key";

    public final PayServer server;
    /**
     * Filled on the main thread by the merchant Handler in arrival order; awaitResult returns the
     * first entry.
     */
    public final List<SdkPayResult> results = new ArrayList<SdkPayResult>();
    public PaymentActivity activity;
    private ActivityController<PaymentActivity> controller;

    public PayFlow() throws IOException {
        server = new PayServer(MERCHANT_NO, MERCHANT_KEY);
    }

    public SdkPayRequest request(String country, String amount, String... frpCodes) {
        SdkPayRequest request = new SdkPayRequest();
        request.setMerchantNo(MERCHANT_NO);
        request.setMerchantKey(MERCHANT_KEY);
        request.setPayServerUrl(server.url());
        // nanoTime gives each request its own order number.
        request.setOrderNo("ORDER-" + System.nanoTime());
        request.setAmount(amount);
        // Any country other than ID gets THB.
        request.setCurrency(country.equals("ID") ? "IDR" : "THB");
        request.setProductName("Gold coins");
        request.setNotifyUrl("http://127.0.0.1/notify");
        request.setCountry(country);
        // No codes become null rather than an empty array; the tests that pass none get the
        // channel list screen.
        request.setFrpCodes(frpCodes.length == 0 ? null : frpCodes);
        return request;
    }

    public PaymentActivity start(SdkPayRequest request) {
        Activity merchantApp = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPayTaskFactory.getInstance(merchantApp).pay(request, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                results.add((SdkPayResult) message.obj);
            }
        });
        // Robolectric records the started intent without launching it, so PaymentActivity is built
        // from it here and its setup starts the flow.
        Intent intent = shadowOf(merchantApp).getNextStartedActivity();
        controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Leaves the screen as the home button does, saving its state. */
    public void background() {
        // Pause, save state, then stop: the order Android follows when a screen goes to the
        // background.
        controller.pause().saveInstanceState(new Bundle()).stop();
    }

    public void foreground() {
        // restart runs onRestart and onStart before resume, undoing background.
        controller.restart().resume();
    }

    public void recreate() {
        // recreate puts a new activity object in the controller, so the field is refreshed; views
        // and fragments fetched earlier belong to the old one.
        controller.recreate();
        activity = controller.get();
    }

    /** Idles the main looper, where Volley answers, until the condition holds; ten seconds at most. */
    public void await(Callable<Boolean> condition) {
        // The condition is checked after each idle, so one already true returns without sleeping.
        // The timeout AssertionError is an Error, so the catch below does not wrap it; exceptions
        // from the condition or from sleep are wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public <T extends Fragment> T awaitScreen(final Class<T> type) {
        // Waits until the container holds the wanted type and its view has been created, so views
        // inside it can be looked up.
        await(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    public SdkPayResult awaitResult() {
        await(() -> !results.isEmpty());
        // Only the first result is returned; later ones stay in the list.
        return results.get(0);
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public String snackbar() {
        // Idles first so a snackbar just asked for is showing before its text view is looked up.
        ShadowLooper.idleMainLooper();
        return text(android.support.design.R.id.snackbar_text);
    }

    public void close() {
        // controller is null when start was never called.
        if (controller != null) controller.destroy();
        StaticState.reset();
        server.stop();
    }
}
