/*
 * End-to-end tests of the payment UI against a local PayServer through PayFlow: channel listing
 * and its fallback, the request, OTP, response and web screens, the results the merchant Handler
 * receives, and behaviour across backgrounding and recreation. Each test gets a fresh PayFlow in
 * setUp and closes it in tearDown, so server, activity and static state never carry over.
 * MerchantScreen and RecordingWebView record started intents and posted web data in place of
 * acting on them.
 */
package com.obdatra.android.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdatra.android.R;
import com.obdatra.android.sdk.SdkPayRequest;
import com.obdatra.android.sdk.SdkPayResult;
import com.obdatra.android.sdk.SdkPayTaskFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    private PayFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new PayFlow();
    }

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void listsServerChannelsWithTheirIconsAndGreysOutThoseThatExcludeTheAmount() {
        flow.start(flow.request("ID", "10000"));
        flow.awaitScreen(ChannelListFragment.class);
        RecyclerView list = (RecyclerView) flow.view(R.id.recyclerContent);
        // With no frp codes the list comes from the server, five rows here; rows are bound
        // asynchronously, so the count is awaited.
        flow.await(() -> list.getChildCount() == 5);

        View alfamart = row(list, "Alfamart(price N/A)");
        // A channel whose prices exclude 10000 is drawn light grey and ignores clicks, leaving no
        // channel selected.
        assertEquals(Color.LTGRAY, ((TextView) alfamart.findViewById(R.id.channel_list_titleTextView)).getCurrentTextColor());
        alfamart.performClick();
        assertFalse(flow.activity.getPaymentService().hasSelectedChannel());

        row(list, "Telkomsel").performClick();
        assertTrue(flow.activity.getPaymentService().hasSelectedChannel());

        ImageView logo = (ImageView) row(list, "XL").findViewById(R.id.channel_list_icon);
        // Icons load asynchronously: the test waits until one bitmap is 64 wide, then reads
        // another row's icon at 100 by 30, so each icon keeps its own size.
        flow.await(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) row(list, "Telkomsel").findViewById(R.id.channel_list_icon))
                .getDrawable()).getBitmap();
        assertEquals(100, drawn.getWidth());
        assertEquals(30, drawn.getHeight());
    }

    @Test
    public void listsBuiltInChannelsWhenTheServerRefuses() {
        SdkPayRequest request = flow.request("ID", "10000");
        // A wrong key makes the server refuse the listing; the screen then falls back to 14
        // built-in channels, and the service holds the same 14.
        request.setMerchantKey("wrong-key");
        flow.start(request);
        flow.awaitScreen(ChannelListFragment.class);
        RecyclerView list = (RecyclerView) flow.view(R.id.recyclerContent);
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(14, flow.activity.getPaymentService().getChannels().size());
    }

    @Test
    public void oneCodeStartsPaymentAtOnceOnTheRequestScreen() {
        // A single code skips the list: a ProgressDialog shows while the request is prepared and
        // is gone once the request screen appears.
        flow.start(flow.request("ID", "10000", "ID-DCB-TELKOMSEL"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        flow.awaitScreen(PayRequestFragment.class);
        assertFalse(progress.isShowing());

        assertEquals("Gold coins", flow.text(R.id.pay_detail_productName));
        // Amount and currency are joined by a space: 10000 and IDR give 10000 IDR.
        assertEquals("10000 IDR", flow.text(R.id.pay_detail_amount));
        assertTrue(((ImageView) flow.view(R.id.bank_channel_icon)).getDrawable() instanceof BitmapDrawable);
        assertTrue(flow.view(R.id.pay_req_mobile) instanceof EditText);
        Spinner payAt = (Spinner) flow.view(R.id.bank_pay_at_spinner);
        assertEquals("Telkomsel prepaid", payAt.getSelectedItem());
    }

    @Test
    public void detailsGiveInstructionsAndTheResponseScreenFinishes() {
        SdkPayRequest request = flow.request("ID", "10000", "ID-EW-UNIPIN");
        flow.start(request);
        flow.awaitScreen(PayRequestFragment.class);
        assertEquals("UniPin Gold", ((Spinner) flow.view(R.id.vr_card_spinner)).getSelectedItem());

        // Confirming with code and PIN still empty shows the request prompt and stays on this
        // screen.
        flow.view(R.id.pay_confirm).performClick();
        assertEquals(flow.activity.getString(R.string.snackbar_payreq), flow.snackbar());

        ((EditText) flow.view(R.id.pay_req_vr_code)).setText("CODE-1");
        ((EditText) flow.view(R.id.pay_req_vr_pin)).setText("97531864");
        flow.view(R.id.pay_confirm).performClick();
        flow.awaitScreen(PayResponseFragment.class);
        assertTrue(flow.text(R.id.pay_rsp_instruction).contains("Pay 10000 IDR for Gold coins with Unipin"));
        assertTrue(flow.text(R.id.pay_rsp_instruction).contains("Expiration: 1 day"));
        assertTrue(flow.text(R.id.pay_rsp_paymentCode).startsWith("88"));

        // On the response screen confirm first asks through a snackbar; its action ends the flow
        // with status 102, echoing order, amount and currency, and finishes the activity.
        flow.view(R.id.pay_confirm).performClick();
        assertEquals(flow.activity.getString(R.string.snackbar_payrsp), flow.snackbar());
        flow.view(android.support.design.R.id.snackbar_action).performClick();
        SdkPayResult result = flow.awaitResult();
        assertEquals("102", result.getStatus());
        assertEquals(request.getOrderNo(), result.getOrderNo());
        assertEquals("10000", result.getAmount());
        assertEquals("IDR", result.getCurrency());
        assertTrue(flow.activity.isFinishing());
        // No log line may contain the PIN entered or the merchant key.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("97531864") || item.msg.contains(PayFlow.MERCHANT_KEY));
        }
    }

    @Test
    public void paidOrderFinishesAtOnce() {
        SdkPayRequest request = flow.request("ID", "10000", "ID-DCB-TELKOMSEL");
        // The order is marked paid before starting, so submitting the request alone ends the flow
        // with status 100.
        flow.server.markPaid(request.getOrderNo());
        submit(request, R.id.pay_req_mobile, "0812345678");
        assertEquals("100", flow.awaitResult().getStatus());
        assertTrue(flow.activity.isFinishing());
    }

    @Test
    public void queryPaymentEndsWithTheOrderStatus() {
        SdkPayRequest request = submit(flow.request("TH", "50", "TH-VR-DTACCASH"), R.id.pay_req_vr_pin, "1234");
        flow.awaitScreen(PayResponseFragment.class);
        flow.server.markPaid(request.getOrderNo());
        // queryPayment asks the server again; once the order is paid the result is 100.
        flow.activity.getPaymentService().queryPayment();
        assertEquals("100", flow.awaitResult().getStatus());
    }

    @Test
    public void dialogsAskedForInTheBackgroundShowOnReturn() {
        submit(flow.request("TH", "50", "TH-VR-DTACCASH"), R.id.pay_req_vr_pin, "1234");
        flow.awaitScreen(PayResponseFragment.class);
        // With the activity stopped and the server gone, the failed query sets status 101; its
        // error dialog appears only after foreground, and closing it delivers that 101.
        flow.background();
        flow.server.stop();
        flow.activity.getPaymentService().queryPayment();
        flow.await(() -> "101".equals(flow.activity.sdkPayResult.getStatus()));
        flow.foreground();
        assertEquals("101", closeErrorDialog(flow.activity.getString(R.string.error_payment)).getStatus());
    }

    @Test
    public void aLaterMerchantScreenStartsThePaymentFromItself() {
        // The factory is first obtained with an activity that is then destroyed; pay with the
        // second screen must start PaymentActivity from that screen while the first started
        // nothing.
        ActivityController<MerchantScreen> first = Robolectric.buildActivity(MerchantScreen.class).setup();
        SdkPayTaskFactory.getInstance(first.get());
        first.destroy();
        MerchantScreen second = Robolectric.buildActivity(MerchantScreen.class).setup().get();
        SdkPayTaskFactory.getInstance(second).pay(flow.request("ID", "10000"), new Handler(Looper.getMainLooper()));
        assertTrue(first.get().started.isEmpty());
        assertEquals(PaymentActivity.class.getName(), second.started.get(0).getComponent().getClassName());
    }

    /** Keeps the intents it is asked to start. */
    public static class MerchantScreen extends Activity {
        /**
         * Collects intents instead of launching them, so the test can see which screen started
         * PaymentActivity.
         */
        final List<Intent> started = new ArrayList<Intent>();

        @Override
        public void startActivity(Intent intent) {
            started.add(intent);
        }
    }

    @Test
    public void otpScreenAsksAgainOnAWrongCodeAndEndsOnTheRightOne() {
        SdkPayRequest request = startOtp();
        // The error line stays hidden until a wrong code is entered.
        assertEquals(View.GONE, flow.view(R.id.pay_otp_error_instruction).getVisibility());

        flow.view(R.id.pay_confirm).performClick();
        assertEquals(flow.activity.getString(R.string.snackbar_payotp), flow.snackbar());

        String otp = flow.server.otp(request.getOrderNo());
        PayOtpFragment first = (PayOtpFragment) flow.screen();
        ((EditText) flow.view(R.id.pay_otp_code)).setText(otp.equals("000000") ? "111111" : "000000");
        flow.view(R.id.pay_confirm).performClick();
        // A wrong code brings a new PayOtpFragment instance, so the wait is for a fragment other
        // than first.
        flow.await(() -> flow.screen() != first && flow.screen().getView() != null);
        assertEquals(View.VISIBLE, flow.view(R.id.pay_otp_error_instruction).getVisibility());

        ((EditText) flow.view(R.id.pay_otp_code)).setText(otp);
        flow.view(R.id.pay_confirm).performClick();
        assertEquals("102", flow.awaitResult().getStatus());
    }

    @Test
    public void tooManyOtpTriesOfferGoingBack() {
        startOtp();
        // Six confirms in a row switch the snackbar to the OTP error prompt, whose action ends the
        // flow with status 102.
        for (int i = 0; i < 6; i++) {
            flow.view(R.id.pay_confirm).performClick();
        }
        assertEquals(flow.activity.getString(R.string.snackbar_payotp_error), flow.snackbar());
        flow.view(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("102", flow.awaitResult().getStatus());
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void webPageDeliversTheResultOfTheGatewayRedirect() throws Exception {
        SdkPayRequest request = flow.request("ID", "10000", "ID-BANK-BCA");
        // The product name holds characters with meaning in form data, and the post must still
        // reach the server intact.
        request.setProductName("Gold & silver = 2+1 coins");
        flow.start(request);
        flow.awaitScreen(WebPageListener.class);
        WebView web = (WebView) flow.view(R.id.sdkWebView);
        RecordingWebView shadow = Shadow.extract(web);
        assertEquals(flow.server.url() + "gateway_init.action", shadow.postedUrl);

        // The test posts the recorded data itself without following redirects, so the Location of
        // the 302 can be handed to the web view client as if that page had started loading.
        HttpURLConnection gateway = (HttpURLConnection) new URL(shadow.postedUrl).openConnection();
        gateway.setInstanceFollowRedirects(false);
        gateway.setDoOutput(true);
        gateway.getOutputStream().write(shadow.postedData);
        assertEquals(302, gateway.getResponseCode());
        shadow.getWebViewClient().onPageStarted(web, gateway.getHeaderField("Location"), null);

        SdkPayResult result = flow.awaitResult();
        assertEquals("102", result.getStatus());
        assertEquals(request.getOrderNo(), result.getOrderNo());
        assertEquals("IDR", result.getCurrency());
        assertTrue(result.getTrxNo().startsWith("T"));
    }

    @Test
    public void serverErrorShowsItsTextAndClosingEndsWith101() {
        flow.start(flow.request("ID", "10000", "ID-DCB-INDOSAT"));
        // The server does not know this code; its error text appears in an AlertDialog and closing
        // it gives 101.
        flow.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("101", closeErrorDialog("Unknown channel ID-DCB-INDOSAT").getStatus());
    }

    @Test
    public void recreationKeepsTheFlowAndShowsTheLastCommandsScreenAgain() {
        SdkPayRequest request = flow.request("ID", "10000", "ID-DCB-INDOSAT");
        flow.start(request);
        flow.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog before = ShadowDialog.getLatestDialog();
        // After recreate the new activity keeps request, result and channel index, and shows the
        // error dialog again as a new instance.
        flow.recreate();
        assertEquals(request.getOrderNo(), flow.activity.sdkPayRequest.getOrderNo());
        assertEquals("101", flow.activity.sdkPayResult.getStatus());
        assertEquals(0, flow.activity.getPaymentService().getChannelIndex());
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertEquals("101", closeErrorDialog("Unknown channel ID-DCB-INDOSAT").getStatus());
    }

    @Test
    public void zeroAmountShowsTheGeneralError() {
        flow.start(flow.request("ID", "0", "ID-DCB-TELKOMSEL"));
        // An amount of zero shows the general error and ends with 101.
        assertEquals("101", closeErrorDialog(flow.activity.getString(R.string.error_general)).getStatus());
    }

    @Test
    public void amountThatIsNoNumberShowsTheNetworkError() {
        flow.start(flow.request("ID", "ten", "ID-DCB-TELKOMSEL"));
        // An amount that is not a number shows the network error and ends with 401, not the
        // general error.
        assertEquals("401", closeErrorDialog(flow.activity.getString(R.string.error_network)).getStatus());
    }

    private SdkPayRequest startOtp() {
        SdkPayRequest request = submit(flow.request("ID", "10000", "ID-DCB-XL"), R.id.pay_req_mobile, "0812345678");
        flow.awaitScreen(PayOtpFragment.class);
        return request;
    }

    /**
     * Starts the flow, waits for the request screen, types value into the given field and
     * confirms; callers await whatever screen follows.
     */
    private SdkPayRequest submit(SdkPayRequest request, int field, String value) {
        flow.start(request);
        flow.awaitScreen(PayRequestFragment.class);
        ((EditText) flow.view(field)).setText(value);
        flow.view(R.id.pay_confirm).performClick();
        return request;
    }

    private SdkPayResult closeErrorDialog(String message) {
        // Only the latest dialog is checked, and the message need only appear within its title
        // text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.pay_error_title)).getText().toString().contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return flow.awaitResult();
    }

    /** Keeps what the web view was asked to post, since nothing loads pages here. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Filled by postUrl in place of loading, so the test can replay the post over HTTP.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /**
     * Finds a bound row by exact title; rows not laid out are not children, and a missing title
     * fails the test.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.channel_list_titleTextView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
