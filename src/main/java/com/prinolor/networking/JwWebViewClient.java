/*
 * Forwards WebView page events to an optional TaskResponder. Page start calls onPreExecute, page
 * finish calls onPostExecute(null, null), and a load error calls onPostExecute("ERROR",
 * description).
 */
package com.prinolor.networking;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinolor.interfaces.TaskResponder;

public class JwWebViewClient extends WebViewClient{

	/**
	 * May be null; each callback checks for null before calling it.
	 */
	private TaskResponder callback;

	public JwWebViewClient (TaskResponder callback) {
		this.callback = callback;
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		super.onPageStarted(webview, url, favicon);
		if(callback!=null)
			callback.onPreExecute();
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		if(callback!=null)
			callback.onPostExecute(null, null);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if(callback!=null)
			callback.onPostExecute("ERROR", description);
	}
}
