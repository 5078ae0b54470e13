/*
 * Shows the checkout web page and detects the order-confirmation step. onCreate shows a wait view,
 * queues a timeout message that closes the screen after TIMEOUT milliseconds, and loads the
 * checkout URL with JavaScript on and a bridge object named CHECKOUT_HAS_FINNISHED. When the
 * TaskResponder's onPostExecute runs, the timeout is cancelled and two scripts are injected. One
 * hides elements of class hideinapp and removes the top padding of #main. The other reports
 * through the bridge whether the page's id is cmd_orderokview, and a "true" report empties the bag
 * and tracks the completed basket.
 */
package com.prinolor.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.Basket;
import com.prinolor.networking.JwWebViewClient;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.ActivityProgressDialog;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

@SuppressLint("SetJavaScriptEnabled")
public class CheckoutActivity extends ArcadiaActivity implements TaskResponder {

	public static final String TAG = "CheckoutActivity";
	public static final int TIMEOUT = 30000; // Milliseconds
	private static final String checkoutSuccessTest = "if(id=='cmd_orderokview'){\"true\";}";

	private WebView webView;
	private ImageView close;
	/**
	 * Static so the static handler can reach the current screen; onCreate sets it, and onDestroy
	 * clears it only while it still points to this instance.
	 */
	private static Context context;

	// Closes the checkout screen when the page has not finished loading in time
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Message 0 is the load timeout; the wait view is hidden before the screen closes.
			if (msg.what == 0) {
				ActivityProgressDialog.waitViewHide();
				((Activity) context).finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back steps through the page history first; only when there is no history does the screen
		// close, and that exit is tracked as an abandoned checkout.
		if (webView.canGoBack()) {
			webView.goBack();
			RLog.d(TAG, "Webview canGoBack");
		} else {
			RLog.d(TAG, "Back to bag Activity");
			super.onBackPressed();

			GATrackingHelper.trackBasketCount("CheckoutAbandoned.LastTotalItems");
			GATrackingHelper.trackBasketTotalValue("CheckoutAbandoned.LastTotalValue");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);

		context = this;
		ActivityProgressDialog.waitViewShow(this);

		setupCloseButton();

		Message message = new Message();
		message.what = 0;
		// The timeout is 30000 ms, that is 30 seconds; onPostExecute removes it, and otherwise
		// handleMessage closes the screen.
		handler.sendMessageDelayed(message, CheckoutActivity.TIMEOUT);

		final String checkoutURL = PropertiesFetcher.getJWCheckoutUrl();
		RLog.w(TAG, "Loading checkout URL: " + checkoutURL);

		webView = (WebView) findViewById(R.id.checkoutWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new JwWebViewClient(this));
		// Page scripts reach sendResult as window.CHECKOUT_HAS_FINNISHED, the name the injected
		// result script calls; only methods marked @JavascriptInterface are exposed.
		webView.addJavascriptInterface(new JavaScriptInterface(), "CHECKOUT_HAS_FINNISHED");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				RLog.d("CheckoutActivity", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				// Returning true marks the console message handled once it is logged.
				return true;
			}
		});

		webView.loadUrl(checkoutURL);

		trackingName = "Checkout";
	}

	@Override
	protected void onDestroy() {
		// The page stops with the screen; the timeout and the static context are released unless a
		// newer checkout screen has already taken them over.
		webView.destroy();
		if (context == this) {
			handler.removeMessages(0);
			context = null;
		}
		super.onDestroy();
	}

	private void setupCloseButton() {
		this.close = (ImageView) findViewById(R.id.closeCheckout);
		this.close.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				finish();

			}
		});
	}

	public void onPreExecute() {
		ActivityProgressDialog.waitViewShow(CheckoutActivity.context);
	}

	public void postProgress(final Integer progress) {
	}

	public void onPostExecute(final String result, final String error) {
		// Cancels the pending timeout; the second call also drops any other message or callback
		// queued on the shared handler.
		handler.removeMessages(0);
		handler.removeCallbacksAndMessages(null);

		// The script URLs are loaded on the UI thread because WebView must be used from that
		// thread.
		runOnUiThread(new Runnable() {

			public void run() {
				String clearHeader = "javascript:(function() { jQuery('.hideinapp').hide(); jQuery('#main').css('padding-top',0); } )()";
				webView.loadUrl(clearHeader);

				// Reads a page-level id variable and yields "true" only when it equals
				// cmd_orderokview; the result goes back to sendResult through the bridge.
				String javascript = "javascript:( function() { var result; if(id =='cmd_orderokview') {result = \"true\";} else {result = \"false" + "\";}      console.log(result);" + "window.CHECKOUT_HAS_FINNISHED.sendResult(result);" + "} )()";
				webView.loadUrl(javascript);

			}
		});

		ActivityProgressDialog.waitViewHide();
	}

	class JavaScriptInterface {
		@JavascriptInterface
		public void sendResult(String result) {
			// Called from page script on a background thread rather than the UI thread; any value
			// other than "true" leaves the bag untouched.
			if (result.equals("true")) {
				Basket.deleteAllProductsFromMyBag();

				//Order complete
				GATrackingHelper.trackBasketCount("CheckoutComplete.LastTotalItems");
				GATrackingHelper.trackBasketTotalValue("CheckoutComplete.LastBasketValue");
			}
		}
	}

}
