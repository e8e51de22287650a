package com.obdatra.android.impl.ui;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdatra.android.R;
import com.obdatra.android.impl.error.ChannelException;
import com.obdatra.android.impl.model.BusData;
import com.obdatra.android.impl.model.Channel;
import com.obdatra.android.impl.service.BusProvider;
import com.obdatra.android.impl.service.PaymentService;
import com.obdatra.android.sdk.SdkPayConstants;
import com.obdatra.android.sdk.SdkPayRequest;
import com.obdatra.android.sdk.SdkPayResult;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

/**
 * Hosts the payment flow and swaps its fragments and dialogs on commands received over the bus.
 */
@Keep
public class PaymentActivity extends BaseActivity {
    static String TAG = "PaymentActivity";

    SdkPayRequest sdkPayRequest;
    SdkPayResult sdkPayResult;

    /**
     * With exactly one channel it is selected and payment starts at once, so no list is shown.
     * With a null or empty list the channels are fetched instead. Only two or more channels give a
     * ChannelListFragment; every other path returns null.
     */
    @Override
    protected Fragment createInitFragment() {
        Log.d(TAG, "enter createInitFragment");

        //start to process channel list
        List<Channel> channels = paymentService.getChannels();

        //if only one channel, init payment directly
        if (channels != null && channels.size() == 1) {
            // The channel must be selected before initPayment, which starts the payment for the
            // selected channel.
            paymentService.selectChannel(channels.get(0));
            paymentService.initPayment();
        } else if (channels == null || channels.size() == 0) {
            //at this step, don't need to show any fragment
            paymentService.listChannels();

            Log.d(TAG, "exit createInitFragment, show dynamic channels");

            return null;

        } else {
            //else show channel list
            return new ChannelListFragment();
        }

        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_masterdetail;
    }

    /**
     * Keys for the saved-state bundle.
     */
    String ChannelIndexKey = "ChannelIndex";
    String SdkPayRequestKey = "SdkPayRequest";
    String SdkPayResultKey = "SdkPayResult";

    private PaymentService paymentService;
    private Bus bus;

    /**
     * The dialog fragment tag.
     */
    private static final String DialogInprogress = "InprogressDialog";
    private static final String DialogError = "ErrorDialog";

    DialogFragment inprogressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "enter onCreate");

        //-1 means no channel index was restored
        int idx = -1;

        if (savedInstanceState != null) {
            // Bundle.getInt gives 0, not -1, when the key is absent. That happens when the service
            // was not initialized at save time, so -1 remains only on a fresh start.
            idx = savedInstanceState.getInt(ChannelIndexKey);

            sdkPayRequest = savedInstanceState.getParcelable(SdkPayRequestKey);
            sdkPayResult = savedInstanceState.getParcelable(SdkPayResultKey);
        } else {
            // On a fresh start the request comes from the launching intent under ReqestName,
            // and a new result is built from it. After a restore both come from the bundle, so the
            // result keeps its state.
            sdkPayRequest = getIntent().getParcelableExtra(SdkPayConstants.ReqestName);
            sdkPayResult = new SdkPayResult(sdkPayRequest);
        }

        //must set cookie handler
        if (CookieHandler.getDefault() == null)
            CookieHandler.setDefault(new CookieManager());

        // The service is set up before super.onCreate. Fragments
        // restored during it read paymentService through getPaymentService() in onAttach.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        paymentService = PaymentService.getInstance(this, sdkPayRequest, sdkPayResult, requestQueue, idx);
        bus = BusProvider.getBus();

        super.onCreate(savedInstanceState);

        // Registration is paired with the unregister in onDestroy, so a destroyed activity gets no
        // more commands. It follows super.onCreate, so the last command, which the service produces
        // on registration, finds the fragment host attached.
        bus.register(this);

        Log.d(TAG, "exit onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        //dismiss inprogress dialog
        dismissInprogressDialog();

        // The dialog is dismissed before saving because the field holding it is not saved. A
        // dialog restored with the fragments could not be reached by dismissInprogressDialog
        // afterwards.
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");

        // The channel index is saved only once the service is initialized. Otherwise the restore
        // reads 0 for it.
        if (paymentService.isInitialized()) {
            outState.putInt(ChannelIndexKey, paymentService.getChannelIndex());
        }

        outState.putParcelable(SdkPayRequestKey, sdkPayRequest);
        outState.putParcelable(SdkPayResultKey, sdkPayResult);

        paymentService.onReady();
    }

    @Override
    public void onBackPressed() {
        // The service is told to finish the payment before the default back handling runs.
        paymentService.finishPayment();
        super.onBackPressed();
    }

    public void showInprogressDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Create a new instance of ProgressDialogFragment
        inprogressDialog = ProgressDialogFragment.newInstance();

        // Back and outside touches do not close it. Only HideInprogressDialog or
        // onSaveInstanceState dismiss it.
        inprogressDialog.setCancelable(false);

        // Show the dialog, allowing state loss like the screens, as commands may arrive in the
        // background.
        fragmentManager.beginTransaction().add(inprogressDialog, DialogInprogress).commitAllowingStateLoss();
    }

    public void dismissInprogressDialog() {
        if (inprogressDialog != null) {
            inprogressDialog.dismissAllowingStateLoss();
            inprogressDialog = null;
        }
    }

    /**
     * Shows the error dialog.
     */
    public DialogFragment showErrorDialog(String errormsg) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Create a new instance of ErrorDialogFragment
        DialogFragment errorDialog = ErrorDialogFragment.newInstance(errormsg);

        // Not cancelable, so it closes only through its Close button, which goes back.
        errorDialog.setCancelable(false);

        // Show the error dialog in the DialogFragment, allowing state loss as above.
        fragmentManager.beginTransaction().add(errorDialog, DialogError).commitAllowingStateLoss();

        return errorDialog;
    }

    /**
     * Builds the error view shown in place of a fragment whose content could not be created.
     */
    public View createErrorView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState, Exception exception) {

        setTitle(R.string.dialog_error_title);

        View rootView = inflater.inflate(R.layout.fragment_error, container, false);

        ImageView errorIcon = rootView.findViewById(R.id.pay_error_icon);
        errorIcon.setImageResource(R.drawable.ic_error);

        String errormsg;

        // Only a ChannelException's message reaches the user; any other exception shows the
        // generic error text.
        if (exception instanceof ChannelException) {

            Log.i(TAG, exception.getMessage());

            errormsg = exception.getMessage();
        } else {
            errormsg = getResources().getString(R.string.error_general);
        }

        TextView errorTitle = rootView.findViewById(R.id.pay_error_title);
        errorTitle.setText(paymentService.buildErrorMessage(errormsg));

        Button errorClose = rootView.findViewById(R.id.pay_error_button);
        errorClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the error view uses the same back path, so the payment is finished too.
                PaymentActivity.this.onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Dispatches screen and dialog commands posted on the bus. Null data is ignored, and commands
     * not listed here do nothing.
     */
    @Subscribe
    public void handleActivityCommand(BusData busdata) {

        if (busdata == null) {
            Log.i(TAG, "Receive null BusData!");
            return;
        }

        Log.i(TAG, busdata.toString());

        switch (busdata.getCommand()) {
            case ShowWebView:
                showWebViewFragment();
                break;

            case ShowPayReq:
                showPayReqFragment(busdata.getMessage());
                break;

            case ShowPayRsp:
                showPayRspFragment();
                break;

            case ShowPayOtp:
                showPayOtpFragment(busdata.getMessage());
                break;

            case ShowChannelList:
                showBankListFragment();
                break;

            case ShowInprogressDialog:
                showInprogressDialog();
                break;

            case HideInprogressDialog:
                dismissInprogressDialog();
                break;

            case ShowErrorDialog:
                showErrorDialog(busdata.getMessage());
                break;

            case EventBackPressed:
                onBackPressed();
                break;
        }

    }

    private void showNewFragment(Fragment fragment) {
        try {
            //add below state machine guard
            if (isFinishing() || fragment.isRemoving()
                    || fragment.isDetached()) {
                return;
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // replace removes whatever fragment holds the container, so only one payment screen is
            // shown at a time.
            transaction.replace(getFragmentResId(), fragment);

            //commitAllowingStateLoss avoids "Can not perform this action after onSaveInstanceState"
            transaction.commitAllowingStateLoss();
        } catch (Throwable t) {
            // Any failure is logged and swallowed; the caller gets no signal and the previous
            // screen stays.
            Log.e(TAG, "failed to create new fragment", t);
        }
    }

    public void showBankListFragment() {

        Fragment fragment = ChannelListFragment.newInstance();
        showNewFragment(fragment);

    }

    public void showPayReqFragment(String params) {

        Fragment fragment = PayRequestFragment.newInstance(params);
        showNewFragment(fragment);

    }

    public void showPayRspFragment() {

        Fragment fragment = PayResponseFragment.newInstance();
        showNewFragment(fragment);

    }

    public void showPayOtpFragment(String errorMsg) {

        Fragment fragment = PayOtpFragment.newInstance(errorMsg);
        showNewFragment(fragment);

    }

    public void showWebViewFragment() {

        Fragment fragment = WebPageListener.newInstance();
        showNewFragment(fragment);

    }

    public PaymentService getPaymentService() {
        return this.paymentService;
    }

}
