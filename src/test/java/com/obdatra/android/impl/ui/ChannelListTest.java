/*
 * Starts PaymentActivity directly with an SdkPayRequest under the extra sdk_request listing two
 * frp codes, and checks the channel rows, the prompt shown on confirming with nothing chosen, and
 * the check mark after picking a row.
 */
package com.obdatra.android.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdatra.android.R;
import com.obdatra.android.impl.service.StaticState;
import com.obdatra.android.sdk.SdkPayRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    private ActivityController<PaymentActivity> controller;

    @After
    public void tearDown() {
        // Runs after every test so the next one starts without this test's activity, service, pay
        // task or pending handlers.
        controller.destroy();
        StaticState.reset();
    }

    @Test
    public void listsGivenChannelsPromptsAndSelects() {
        SdkPayRequest request = new SdkPayRequest();
        request.setMerchantNo("M001");
        request.setMerchantKey("secret");
        // Nothing listens on port 1 of localhost; the rows asserted below carry the third part of
        // each given code as title.
        request.setPayServerUrl("http://127.0.0.1:1/pay/");
        request.setCountry("ID");
        request.setAmount("10000");
        request.setFrpCodes(new String[]{"ID-DCB-XL", "ID-BANK-BCA"});
        Intent intent = new Intent().putExtra("sdk_request", request);
        controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
        PaymentActivity activity = controller.get();
        // Idling runs the fragment transaction and list layout posted to the main looper before
        // views are looked up.
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.recyclerContent);
        // Two codes give two rows, in the order the codes were given.
        assertEquals(2, list.getChildCount());
        assertEquals("XL", title(list.getChildAt(0)));
        assertEquals("BCA", title(list.getChildAt(1)));

        View fab = activity.findViewById(R.id.channel_select);
        // Confirming with no channel picked shows the channel-list prompt in a snackbar instead of
        // moving on.
        fab.performClick();
        ShadowLooper.idleMainLooper();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.snackbar_channellist), snackbar.getText().toString());

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getPaymentService().hasSelectedChannel());
        // Only the picked row shows its check box; the other row's is INVISIBLE, so it keeps its
        // space.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.channel_list_checkBox).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.channel_list_checkBox).getVisibility());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.channel_list_titleTextView)).getText().toString();
    }
}
