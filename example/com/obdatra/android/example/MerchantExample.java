/*
 * Drives the merchant side of a payment in one JVM: setup() brings MerchantActivity to resumed,
 * the intent it asked to start is read from its Robolectric shadow and used to build
 * PaymentActivity, and the test then polls until the fragment container holds a fragment with a
 * view.
 */
package com.obdatra.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obdatra.android.R;
import com.obdatra.android.impl.ui.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs MerchantActivity under Robolectric, follows the PaymentActivity it starts, prints the
 * screen shown, then presses back as a payer who cancels:
 * mvn -B -q test -Dtest=MerchantExample
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

    @Test
    public void payAndCancel() throws InterruptedException {
        ActivityController<MerchantActivity> merchant = Robolectric.buildActivity(MerchantActivity.class).setup();
        // Robolectric records the intent that pay() asked to start but does not launch it, so it
        // is taken here.
        Intent started = shadowOf(merchant.get()).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();

        Fragment screen = null;
        // Up to 500 rounds 20 ms apart, about ten seconds, idling the main looper each time so
        // queued responses and fragment transactions run; if nothing appears, screen stays null
        // and the println below throws.
        for (int i = 0; i < 500 && (screen == null || screen.getView() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            screen = payment.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        System.out.println("PaymentActivity shows " + screen.getClass().getSimpleName() + ": " + payment.getTitle());

        payment.onBackPressed();
        // Idling runs whatever the back press posted to the main looper before the merchant
        // activity is destroyed and its server stopped.
        ShadowLooper.idleMainLooper();
        merchant.destroy();
    }
}
