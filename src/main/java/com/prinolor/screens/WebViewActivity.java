/*
 * Loads a URL from the extras in a WebView with JavaScript on, adds a tracking parameter to its
 * query, and shows an optional title and a close button. Back goes through the page history before
 * closing the activity. As a TaskResponder, it shows a wait view in onPreExecute. In onPostExecute
 * it hides the wait view and runs a script that hides ".hideinapp" elements and removes the top
 * padding of "#main". The public static flag pdpActivityStarted makes the next onStop stop loading
 * and go back one page.
 */
package com.prinolor.screens;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.networking.JwWebViewClient;
import com.prinolor.utils.ActivityProgressDialog;
import com.prinolor.utils.PropertiesFetcher;

/**
 * Shows a webview.
 * 
 */
public class WebViewActivity extends ArcadiaActivity implements TaskResponder {

	private WebView webView;
	public static boolean pdpActivityStarted = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivity);

		final Bundle extras = getIntent().getExtras();

		final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		// An empty default means a missing title gives "", which then hides the title view.
		final String title = extras.getString("title", "");
		titleTextView.setText(title);

		if (title.equals("")) {
			titleTextView.setVisibility(View.GONE);
		}

		String url = extras.getString("url");
		// Joins with "&" if the URL already has a query and with "?" if not; for example
		// "a.com/p?x=1" gets "&" and "a.com/p" gets "?" before the parameter.
		url = url + (url.contains("?") ? "&" : "?") + PropertiesFetcher.getTrackingParam();
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new JwWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

		final ImageView close = (ImageView) findViewById(R.id.closeSettingsWebView);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared after use, so the stop-and-back step happens only once for each time
		// it is set.
		if (pdpActivityStarted) {
			webView.stopLoading();
			webView.goBack();
			pdpActivityStarted = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		boolean handled = true;
		// The back key goes back in web history, or closes the activity when there is none, and is
		// reported as handled. Every other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void onPreExecute() {
		ActivityProgressDialog.waitViewShow(this);
	}

	@Override
	public void onPostExecute(String json, String errorMessage) {
		// The javascript: URL runs the script in the page now loaded; the call is posted to the UI
		// thread because WebView methods must run there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:(function() { jQuery('.hideinapp').hide(); jQuery('#main').css('padding-top',0); } )()");
			}
		});
		ActivityProgressDialog.waitViewHide();
	}

	@Override
	public void postProgress(Integer progress) {
	}

}
