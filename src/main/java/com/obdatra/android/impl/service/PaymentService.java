/*
 * Drives one payment session from channel choice to the result returned to the caller. The UI
 * calls listChannels, initPayment, executePayment, confirmPayment or queryPayment; each posts a
 * JSON request through Volley. The matching listener then calls checkResponse and a handle method,
 * which stores server data in PaymentState and posts a UiCommand on the Otto bus for the activity
 * to act on. Calls must follow the flow: initPayment sets the input type that executePayment
 * validates, and executePayment stores the transaction number that confirmPayment sends.
 * finishPayment hands the result to PayTaskHandler and drops the shared instance.
 */
package com.obdatra.android.impl.service;

import android.app.Application;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdatra.android.R;
import com.obdatra.android.impl.error.ChannelException;
import com.obdatra.android.impl.error.PaymentException;
import com.obdatra.android.impl.model.ActionType;
import com.obdatra.android.impl.model.BusData;
import com.obdatra.android.impl.model.Channel;
import com.obdatra.android.impl.model.ChannelConfig;
import com.obdatra.android.impl.model.InputType;
import com.obdatra.android.impl.model.ListChannelResponse;
import com.obdatra.android.impl.model.PaymentDetails;
import com.obdatra.android.impl.model.PaymentRequest;
import com.obdatra.android.impl.model.PaymentResponse;
import com.obdatra.android.impl.model.UiCommand;
import com.obdatra.android.impl.ui.PaymentActivity;
import com.obdatra.android.sdk.SdkPayConstants;
import com.obdatra.android.sdk.SdkPayRequest;
import com.obdatra.android.sdk.SdkPayResult;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class PaymentService {
    private static String TAG = "PaymentService";
    private Application application;
    private static PaymentService instance;
    private ChannelConfig engine;
    private PaymentState state;
    private Bus bus;

    /**
     * Keeps a single shared service. On later calls only the application and the request queue are
     * replaced, so the request, result and default position passed then are ignored until
     * finishPayment releases the instance.
     */
    public static PaymentService getInstance(PaymentActivity context, SdkPayRequest request, SdkPayResult result, RequestQueue requestQueue, int defaultChannelPosition) {
        if (instance == null) {
            instance = new PaymentService(context, request, result, requestQueue, defaultChannelPosition);
        } else {
            instance.application = context.getApplication();
            instance.requestQueue = requestQueue;
        }
        return instance;
    }

    /**
     * A failure while building the channel config or selecting the default channel marks the
     * service uninitialized instead of throwing. The bus is registered in every case.
     */
    private PaymentService(PaymentActivity context, SdkPayRequest request, SdkPayResult result, RequestQueue requestQueue, int defaultChannelPosition) {
        Log.d(TAG, "init PaymentService");
        this.application = context.getApplication();
        this.requestQueue = requestQueue;
        this.request = request;
        this.result = result;
        this.state = new PaymentState();

        try {
            this.engine = new ChannelConfig(context, request, this);
            // The default position is applied only when the config yields at least one channel.
            if(getChannels() != null && getChannels().size()>0) {
                engine.selectChannelAt(defaultChannelPosition);
            }
        } catch (Exception e) {
            // Field initializers run before the constructor body, so this false is not overwritten
            // by the declaration of initialized further down.
            initialized = false;
        }
        bus = BusProvider.getBus();
        bus.register(this);
        Log.d(TAG, "PaymentService inited");
    }

    /**
     * After this, the next getInstance call builds a fresh service, and this one stops receiving
     * and producing bus events.
     */
    private void release() {
        instance = null;
        bus.unregister(this);
    }

    public void onReady() {

    }

    /**
     * Starts true; only the constructor's catch block sets it to false.
     */
    private boolean initialized = true;

    public boolean isInitialized() {
        return initialized;
    }


    public ChannelConfig getEngine() {
        return engine;
    }

    public int getChannelIndex() {
        return engine.getSelectedIndex();
    }


    public List<Channel> getChannels() {
        return engine.getChannels();
    }

    public void selectChannel(Channel selectedChannel) {
        engine.selectChannel(selectedChannel);
    }

    public boolean hasSelectedChannel() {
        return engine.hasSelectedChannel();
    }

    /**
     * Holds session data from the server. applyPayInfo fills it after initPayment and
     * applyQueryInfo after executePayment. The service reads it to validate input, build the OTP
     * request and render the payment info.
     */
    private class PaymentState {
        List<String> bankPayAtTypes;
        List<String> vrCardTypes;
        private String trxTimeout;
        private InputType methodType;

        private String trxNo;
        private String paymentCode;
        private String shortCode;
        private String merchantName;
        private String instructions;

        List<String> getBankPayAtTypes() {
            return bankPayAtTypes;
        }

        void setBankPayAtTypes(List<String> bankPayAtTypes) {
            this.bankPayAtTypes = bankPayAtTypes;
        }

        List<String> getVrCardTypes() {
            return vrCardTypes;
        }

        void setVrCardTypes(List<String> vrCardTypes) {
            this.vrCardTypes = vrCardTypes;
        }

        String getTrxTimeout() {
            return trxTimeout;
        }

        void setTrxTimeout(String trxTimeout) {
            this.trxTimeout = trxTimeout;
        }

        void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        String getInstructions() {
            return instructions;
        }

        void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        InputType getMethodType() {
            return methodType;
        }

        /**
         * The raw interaction-type string is converted with InputType.fromValue. If the resulting
         * type is null, validateInput rejects every payment detail.
         */
        void setMethodType(String methodType) {
            this.methodType = InputType.fromValue(methodType);
        }

        public String getTrxNo() {
            return trxNo;
        }

        public void setTrxNo(String trxNo) {
            this.trxNo = trxNo;
        }

        public String getPaymentCode() {
            return paymentCode;
        }

        public void setPaymentCode(String paymentCode) {
            this.paymentCode = paymentCode;
        }

        public void setShortCode(String shortCode) {
            this.shortCode = shortCode;
        }

        private void applyPayInfo(PaymentResponse payResponse) {
            setBankPayAtTypes(payResponse.getBankPayAtTypes());
            setVrCardTypes(payResponse.getVrCardTypes());
            setMerchantName(payResponse.getMerchantName());
            setMethodType(payResponse.getInteractionType());
        }

        private void applyQueryInfo(PaymentResponse payResponse) {
            setTrxTimeout(payResponse.getTrxTimeout());
            setInstructions(payResponse.getInstructions());
            setPaymentCode(payResponse.getPaymentCode());
            setShortCode(payResponse.getShortCode());
            setTrxNo(payResponse.getTrxNo());
        }
    }

    /**
     * Sent as a bus command rather than acted on directly, so the subscribed activity hides the
     * dialog, or one that registers later receives it through the producer.
     */
    public void hideProgressDialog() {
        postCommand(UiCommand.HideInprogressDialog, null);
    }


    int counter = 0;
    private RequestQueue requestQueue;
    private SdkPayRequest request;
    private SdkPayResult result;
    private BusData lastCommand;

    /**
     * Both error helpers set the status the caller will receive and post a localized error dialog.
     * They differ only in the status and the text.
     */
    private void showNetworkError() {
        hideProgressDialog();
        result.setStatus(SdkPayConstants.StatusNetworkError);
        postCommand(UiCommand.ShowErrorDialog, application.getResources().getString(R.string.error_network));
    }

    private void showGeneralError() {
        hideProgressDialog();
        result.setStatus(SdkPayConstants.StatusServerError);
        postCommand(UiCommand.ShowErrorDialog, application.getResources().getString(R.string.error_general));
    }

    /**
     * On success the listener loads the server channels; on any failure it falls back to the local
     * list for the country.
     */
    public void listChannels() {
        Log.i(TAG, "listChannel");
        try {
            PaymentRequest payRequest = engine.createBaseRequest(request);
            String url = engine.getPayServerUrl() + "listChannel.action";
            Log.d(TAG, url);
            postCommand(UiCommand.ShowInprogressDialog, null);

            ListChannelListener listener = new ListChannelListener(this, payRequest);
            // The same listener object serves as both the success and the error callback.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payRequest.toJsonObject(ActionType.ListChannelAction), listener, listener);
            Log.d(TAG, req.toString());
            // A 30-second timeout with no retries, so a slow listing ends in an error with no body
            // and falls back to the local channel names.
            req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
            requestQueue.add(req);

        } catch (ChannelException e) {
            // A ChannelException while building the request is reported as a server error. Any
            // other exception, including one from the queue, is reported as a network error.
            showGeneralError();
        } catch (Exception e) {
            showNetworkError();
        }
    }


    /**
     * The reply goes to PayInitListener and, if checkResponse passes, to handleInitResult, which
     * chooses between the web view and the input form.
     */
    public void initPayment() {
        Log.i(TAG, "initPayment");
        try {
            PaymentRequest payRequest = engine.createPayRequest(request);
            String url = engine.getPayServerUrl() + "initPayment.action";

            postCommand(UiCommand.ShowInprogressDialog, null);
            PayInitListener listener = new PayInitListener(this);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payRequest.toJsonObject(ActionType.InitAction), listener, listener);
            // Payment calls allow 120 seconds with no retry, so Volley does not resend a payment
            // action.
            req.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
            requestQueue.add(req);

        } catch (ChannelException e) {
            showGeneralError();
        } catch (Exception e) {
            showNetworkError();
        }
    }


    /**
     * Input is checked against the input type from initPayment before anything is sent. An invalid
     * detail throws to the caller, while errors while building the request are shown as dialogs
     * instead.
     */
    @SneakyThrows
    public void executePayment(PaymentDetails paymentDetail) throws ChannelException {
        Log.i(TAG, "execPayment");
        if (!validateInput(paymentDetail)) {
            throw new ChannelException("Invalid input parameter!");
        }
        try {
            String url = engine.getPayServerUrl() + "executePayment.action";

            PaymentRequest payRequest = engine.createPayRequest(request);
            payRequest.setPaymentParam(paymentDetail);
            Log.i(TAG, payRequest.toString());
            postCommand(UiCommand.ShowInprogressDialog, null);
            PayExecuteListener listener = new PayExecuteListener(this);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payRequest.toJsonObject(ActionType.ExecuteAction), listener, listener);
            req.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
            requestQueue.add(req);

        } catch (ChannelException e) {
            showGeneralError();
        } catch (Exception e) {
            showNetworkError();
        }
    }

    /**
     * Asks the server for the order state. PayQueryListener then sets the final status and ends
     * the screen.
     */
    public void queryPayment() {
        Log.i(TAG, "queryPayment");
        try {
            String url = engine.getPayServerUrl() + "inquiryPayment.action";

            PaymentRequest payRequest = engine.createPayRequest(request);
            postCommand(UiCommand.ShowInprogressDialog, null);
            PayQueryListener listener = new PayQueryListener(this);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payRequest.toJsonObject(ActionType.QueryAction), listener, listener);
            req.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
            requestQueue.add(req);
        } catch (ChannelException e) {
            showGeneralError();
        } catch (Exception e) {
            showNetworkError();
        }
    }

    /**
     * Counts confirmPayment calls. handleExecuteResult resets it to 0 when an OTP method's execute
     * reply arrives.
     */
    int otpAttempts = 0;

    @SneakyThrows
    public void confirmPayment(String otp) throws ChannelException, PaymentException {
        Log.i(TAG, "confirmPayment");
        // The counter goes up before the empty check, so an empty OTP also uses an attempt. The
        // sixth call throws PaymentException without sending anything.
        otpAttempts++;
        if (otpAttempts > 5) {
            throw new PaymentException("Input invalid OTP too many times!");
        }

        if (TextUtils.isEmpty(otp)) {
            throw new ChannelException("Invalid input parameter!");
        }

        try {
            String url = engine.getPayServerUrl() + "confirmPayment.action";

            PaymentRequest payRequest = engine.createPayRequest(request);
            payRequest.setOtp(otp);
            // The transaction number comes from the execute reply stored by applyQueryInfo, so
            // this call depends on executePayment having succeeded first.
            payRequest.setTrxNo(state.getTrxNo());

            postCommand(UiCommand.ShowInprogressDialog, null);
            PayOtpListener listener = new PayOtpListener(this);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, payRequest.toJsonObject(ActionType.ConfirmAction), listener, listener);
            req.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0F));
            requestQueue.add(req);
        } catch (ChannelException e) {
            showGeneralError();
        } catch (Exception e) {
            showNetworkError();
        }
    }

    public List<String> getBankPayAtTypes() {
        return this.state.getBankPayAtTypes();
    }

    public List<String> getVrCardTypes() {
        return this.state.getVrCardTypes();
    }

    /**
     * Uses the instructions and timeout saved by applyQueryInfo from the execute reply.
     */
    public String buildPayInfoHtml() {
        return "<h4>" + state.getInstructions() + "</h4>" +
                "<p>Expiration: " + formatExpiration(state.getTrxTimeout()) + "</p>";
    }

    /**
     * Treats an all-digit value as a count of minutes and splits it into days, hours and minutes,
     * leaving out zero parts. For example, "1500" gives 1 day (1440), and the 60 left give 1 hour
     * and 0 minutes, so the result is "1 day 1 hour ". Any other text is shown as given with "
     * minutes" appended.
     */
    private String formatExpiration(String exp) {
        String result;
        if (TextUtils.isDigitsOnly(exp)) {
            Long totalMinutes = Long.valueOf(exp);
            Integer minutesPerHour = 60;
            Integer minutesPerDay = minutesPerHour * 24;
            Long days = totalMinutes / minutesPerDay;
            Long hours = (totalMinutes - days * minutesPerDay) / minutesPerHour;
            Long minutes = totalMinutes - days * minutesPerDay - hours * minutesPerHour;
            StringBuffer sb = new StringBuffer();
            if (days > 0) {
                sb.append(days + " day ");
            }
            if (hours > 0) {
                sb.append(hours + " hour ");
            }
            if (minutes > 0) {
                sb.append(minutes + " minutes");
            }
            result = sb.toString();
        } else {
            result = exp + " minutes";
        }
        return result;
    }

    /**
     * Returns an empty string in place of a null or empty code, so views can show it directly.
     */
    public String getPaymentCode() {
        return TextUtils.isEmpty(state.getPaymentCode()) ? "" : state.getPaymentCode();
    }

    /**
     * Maps an order status of "100" to success, "102" to created and any other value to server
     * error. A reply without an order status counts as success only when its error code is empty.
     * A null reply is a server error.
     */
    private String resolveStatus(PaymentResponse query) {
        if (query != null) {
            if (query.getOrderStatus() != null) {
                if (query.getOrderStatus().equals("100")) {
                    return SdkPayConstants.StatusSuccess;
                }
                if (query.getOrderStatus().equals("102")) {
                    return SdkPayConstants.StatusCreated;
                }
                return SdkPayConstants.StatusServerError;
            } else if (TextUtils.isEmpty(query.getErrorCode())) {
                return SdkPayConstants.StatusSuccess;
            }
        }
        return SdkPayConstants.StatusServerError;
    }

    /**
     * Success means a non-null reply with an empty error code. On failure, the caller's status
     * becomes server error, and an error dialog shows the localized prefix plus any server error
     * text.
     */
    boolean checkResponse(PaymentResponse payResponse) {
        boolean success = false;
        final StringBuilder errors = new StringBuilder(application.getResources().getString(R.string.error_payment));
        if (payResponse != null) {
            Log.i(TAG, payResponse.toString());
            if (TextUtils.isEmpty(payResponse.getErrorCode())) {
                success = true;
            }
            if (payResponse.getErrorText() != null) {
                errors.append(payResponse.getErrorText());
            }
        }
        if (!success) {
            result.setStatus(SdkPayConstants.StatusServerError);
            // The dialog is skipped for an OTP method with error code "10080055", leaving
            // PayOtpListener's onError to show the text on the OTP screen. getErrorCode is
            // non-empty at this point, because an empty one would have set success.
            if (state.getMethodType() != InputType.MSISDN_OTP || payResponse == null
                    || !payResponse.getErrorCode().equals("10080055")) {
                postCommand(UiCommand.ShowErrorDialog, errors.toString());
            }
        }
        return success;
    }
    
    

    /**
     * Otto calls this producer when a subscriber for BusData registers, so a newly created
     * activity at once receives the latest command, such as a pending dialog or screen change.
     */
    @Produce
    public synchronized BusData postLastActivityCommand() {
        return lastCommand;
    }

    /**
     * Stores the command before posting it so the producer can replay it. Both methods are
     * synchronized on this service, so lastCommand is read under the same lock that writes it.
     */
    private synchronized void postCommand(UiCommand uiCommand, String message) {
        lastCommand = new BusData(uiCommand, message);
        bus.post(lastCommand);
    }

    /**
     * After storing the init data, a REDIRECT type opens the web view and any other type opens the
     * input form, which gets the raw interaction-type string. If the type is null, no command is
     * posted.
     */
    void handleInitResult(PaymentResponse payResponse) {
        state.applyPayInfo(payResponse);
        if (state.getMethodType() != null) {
            switch (state.getMethodType()) {
                case REDIRECT:
                    postCommand(UiCommand.ShowWebView, null);
                    break;
                default:
                    postCommand(UiCommand.ShowPayReq, payResponse.getInteractionType());
                    break;
            }
        }
    }

    /**
     * Each server channel is refreshed and enabled only if it supports the request amount. The
     * resulting list then replaces the engine's channels before the list screen is shown.
     */
    void loadChannels(PaymentRequest payRequest, ListChannelResponse result) {
        String amountText = payRequest.getAmount();
        Integer currentAmount = null;
        try {
            if (null != amountText) {
                // The amount is truncated to an integer, so "12.75" becomes 12. A missing or
                // unparsable amount stays null and is passed to supportsAmount as is.
                currentAmount = new BigDecimal(Double.parseDouble(amountText)).intValue();
            }
        } catch (Exception e) {
            // amount stays null when it cannot be parsed
        }

        List<Channel> channels = new ArrayList<Channel>();
        for (Channel channel : result.getChannels()) {
            channel.refresh();
            channel.setEnabled(channel.supportsAmount(currentAmount));
            channels.add(channel);
        }
        engine.setChannels(channels);
        engine.selectChannelAt(-1);
        postCommand(UiCommand.ShowChannelList, null);

    }

    /**
     * Builds the fallback list from the configured names for the country. Each key is parsed as a
     * channel code, and codes that fail to parse are logged and skipped. With no name map it
     * returns without posting anything, so no channel list is shown.
     */
    public void parseChannels(String country) {
        Map<String, String> nameMap = ChannelConfig.getChannelNames(country);
        if(nameMap==null) return;
        List<Channel> channels = new ArrayList<Channel>();
        for (String code : nameMap.keySet()) {
            try {
                Channel channel = Channel.parse(code);
                channel.setName(nameMap.get(code));
                channels.add(channel);
            } catch (ChannelException e) {
                Log.e(TAG, "invalid code", e);
            }
        }
        engine.setChannels(channels);
        engine.selectChannelAt(-1);
        postCommand(UiCommand.ShowChannelList, null);
    }

    /**
     * Records the status and the query data, and an order status of "100" ends the flow at once.
     * Otherwise, an OTP method resets the attempt counter and shows the OTP screen with an empty
     * message; every other type shows the payment response screen.
     */
    void handleExecuteResult(PaymentResponse payResponse) {
        result.setStatus(resolveStatus(payResponse));
        state.applyQueryInfo(payResponse);
        String orderStatus = payResponse.getOrderStatus();
        if (orderStatus != null && orderStatus.equalsIgnoreCase("100")) {
            notifyBackPressed();
            return;
        }
        switch (state.getMethodType()) {
            case MSISDN_OTP:
                otpAttempts = 0;
                postCommand(UiCommand.ShowPayOtp, "");
                break;
            default:
                postCommand(UiCommand.ShowPayRsp, null);
                break;
        }
    }

    /**
     * Used for both inquiry success and OTP success: the status is derived from the reply and the
     * screen is told to close.
     */
    void handleQueryResult(PaymentResponse payResponse) {
        result.setStatus(resolveStatus(payResponse));
        notifyBackPressed();
    }

    void handleOtpError(PaymentResponse payResponse) {
        postCommand(UiCommand.ShowPayOtp, payResponse.getErrorText());
    }

    /**
     * Delivers the result to the caller's handler, which removes its pending entry, then drops the
     * shared instance and its bus registration.
     */
    public void finishPayment() {
        Log.d(TAG, result.toString());
        PayTaskHandler.dispatchResult(request, result);
        release();
    }

    /**
     * Looks up a drawable named "pay_" plus the lowercase name of the selected channel, e.g.
     * "pay_abc" for a channel named "Abc". Android returns 0 when no such drawable exists, and
     * that id is passed to loadChannelImage as is.
     */
    public void bindChannelIcon(View view) {
        final Channel channel = engine.getSelectedChannel();
        ImageView bankChannelIcon = view.findViewById(R.id.bank_channel_icon);
        String imageName = "pay_" + channel.getName().toLowerCase();
        int imageResId = application.getResources().getIdentifier(imageName, "drawable", application.getPackageName());
        engine.loadChannelImage(channel, bankChannelIcon, imageResId);
    }

    /**
     * Each view is optional, so layouts without a product or amount field still bind. The amount
     * is shown with the currency configured for the request's country.
     */
    public void bindPayDetail(ViewGroup view) {
        TextView productView = view.findViewById(R.id.pay_detail_productName);
        if (productView != null) {
            productView.setText(request.getProductName());
        }
        TextView amountView = view.findViewById(R.id.pay_detail_amount);
        if (amountView != null) {
            amountView.setText(request.getAmount() + " " + ChannelConfig.getCurrencyForCountry(request.getCountry()));
        }
    }

    /**
     * Requires the input type from initPayment. Mobile-number types need a mobile number, EMAIL an
     * email, VR_CODE a voucher code, VR_PIN a voucher PIN and VR_PIN_CODE both; any other type,
     * such as REDIRECT, passes.
     */
    private boolean validateInput(PaymentDetails paymentDetail) {
        boolean isValid = true;
        InputType methodType = state.getMethodType();
        if (methodType == null) {
            return false;
        }
        switch (methodType) {
            case MSISDN_OTP:
            case MSISDN:
                isValid = !TextUtils.isEmpty(paymentDetail.getPayerMobileNo());
                break;
            case EMAIL:
                isValid = !TextUtils.isEmpty(paymentDetail.getPayerEmail());
                break;
            case VR_CODE:
                isValid = !TextUtils.isEmpty(paymentDetail.getVoucherCode());
                break;
            case VR_PIN:
                isValid = !TextUtils.isEmpty(paymentDetail.getVoucherPin());
                break;
            case VR_PIN_CODE:
                isValid = !TextUtils.isEmpty(paymentDetail.getVoucherCode())
                        && !TextUtils.isEmpty(paymentDetail.getVoucherPin());
                break;
        }
        return isValid;
    }

    @SneakyThrows
    public void postGatewayUrl(WebView view) {
        PaymentRequest payRequest = engine.createPayRequest(request);
        String url = engine.getPayServerUrl() + "gateway_init.action";
        byte[] postData = payRequest.buildSignedQuery().getBytes();
        view.postUrl(url, postData);
    }

    /**
     * Returns true only for a path containing "resultPage" with OrderNo, Amount, TrxNo and Status
     * present; Currency is optional. Status uses the same codes as resolveStatus, so Status=102
     * gives created. The values are copied into the result and the back event ends the screen.
     */
    public boolean handleRedirectUrl(Uri uri) {
        Log.d(TAG, " onWebViewUrlLoad, paramters: " + uri.getQueryParameterNames());
        String path = uri.getPath();
        if (path == null || !path.contains("resultPage")) return false;
        String orderNo = uri.getQueryParameter("OrderNo");
        String amount = uri.getQueryParameter("Amount");
        String trxNo = uri.getQueryParameter("TrxNo");
        String status = uri.getQueryParameter("Status");
        String currency = uri.getQueryParameter("Currency");
        if (orderNo == null || amount == null || trxNo == null || status == null) return false;
        Log.d(TAG, orderNo + ", " + amount + "," + trxNo + ", " + status + ", " + currency);

        if ("100".equals(status)) {
            result.setStatus(SdkPayConstants.StatusSuccess);

        } else if ("102".equals(status)) {
            result.setStatus(SdkPayConstants.StatusCreated);
        } else {
            result.setStatus(SdkPayConstants.StatusServerError);
        }
        result.setCurrency(currency);
        result.setAmount(amount);
        result.setOrderNo(orderNo);
        result.setTrxNo(trxNo);
        notifyBackPressed();
        return true;
    }

    /**
     * Wraps the localized title and the given message in HTML headings for the error dialog.
     */
    public Spanned buildErrorMessage(String message) {
        String title = application.getResources().getString(R.string.dialog_error_message);
        return Html.fromHtml("<h4>" + title + "</h4><br><h5>" + message + "</h5>");
    }


    /**
     * Reached when the execute reply has order status "100", after inquiry or OTP success, and
     * after a handled web-view result.
     */
    public void notifyBackPressed() {
        postCommand(UiCommand.EventBackPressed, null);
    }
}
