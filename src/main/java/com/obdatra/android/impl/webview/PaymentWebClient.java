/*
 * Hooks a WebView's page events to a WebPageListener and a loading label. Each page start clears
 * finished and lets the listener claim the URL. Resource loads show the label while a page is
 * unfinished, and a page finish hides it and asks the listener to dismiss progress. Link clicks
 * are loaded in the same WebView.
 */
package com.obdatra.android.impl.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdatra.android.impl.ui.WebPageListener;

/**
 * Custom implementation of Webview Client
 */
public class PaymentWebClient extends WebViewClient {
	private WebPageListener listener;
	private boolean finished;
	private TextView loadingView;
	private String tag = getClass().getSimpleName();

	public PaymentWebClient(WebPageListener listener, TextView loadingView) {
		this.listener = listener;
		this.loadingView = loadingView;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(tag, "onPageStarted(), " + url);
        finished = false;
		// When the listener reports that it handled the URI, loading stops, but the super call
		// still runs.
		if (listener.handleUri(Uri.parse(url)))
			view.stopLoading();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(tag, "onPageFinished(), " + url);
		try {
			finished = true;
			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener.dismissProgress();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
        // Marking finished here stops onLoadResource from showing the label again until the next
        // onPageStarted resets the flag.
        finished = true;
		return true;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Only switches the label from GONE to VISIBLE, so repeated resource loads cause no
		// redundant visibility changes.
		if(!finished && loadingView.getVisibility()==View.GONE)
			loadingView.setVisibility(View.VISIBLE);
	}
}
