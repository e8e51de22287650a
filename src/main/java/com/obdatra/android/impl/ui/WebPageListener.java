/*
 * Hosts the payment gateway page in a WebView. createContentView sets up a PaymentWebClient with
 * this fragment and a loading text view, shows a progress dialog and asks paymentService to post
 * the gateway URL into the WebView. dismissProgress closes that dialog, and handleUri passes
 * redirect URIs to the service. Up navigation returns to the bank list in PaymentActivity.
 */
package com.obdatra.android.impl.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdatra.android.R;
import com.obdatra.android.impl.webview.PaymentWebClient;

public class WebPageListener extends BaseFragment {

    public static WebPageListener newInstance() {
        WebPageListener fragment = new WebPageListener();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        getActivity().setTitle(R.string.title_webview);
    }
    /**
     * Created in createContentView and cleared by dismissProgress; null when no dialog is pending.
     */
    private ProgressDialog progressDialog = null;


    /**
     * The dialog is dismissed but the field keeps its reference, so a later dismissProgress finds
     * it not showing and leaves it alone.
     */
    @Override public void onSaveInstanceState(Bundle instanceState) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_webview, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView loadingView = view.findViewById(R.id.tV1);

        WebView webView = view.findViewById(R.id.sdkWebView);
        PaymentWebClient webClient = new PaymentWebClient(this, loadingView);

        webView.setWebViewClient(webClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocusFromTouch();

        // The dialog stays on screen until dismissProgress or onSaveInstanceState closes it.
        progressDialog = ProgressDialog.show(this.getActivity(), getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

        try {
            paymentService.postGatewayUrl(webView);
        } catch (Exception exc) {
            // Closes the dialog before rethrowing, so a failed post does not leave it on screen
            // while the exception still reaches the caller.
            dismissProgress();
            throw exc;
        }
        return view;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((PaymentActivity)getActivity()).showBankListFragment();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the service's answer for the redirect URI unchanged.
     */
    public boolean handleUri(Uri uri)
    {
        return paymentService.handleRedirectUrl(uri);
    }

}
