package com.prinolor.networking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.utils.ArcadiaUrlUtilities;
import com.prinolor.utils.FileUtilities;

import java.util.Timer;
import java.util.TimerTask;

public class WebviewPreparer {
	
	/**
	 * Must match the object name the injected checkout script calls, spelling included.
	 */
	public static final String JS_INTERFACE_NAME = "CHECKOUT_HAS_FINNISHED";
	
	
	/**
	 * Hides the size guide toggle and shades every even table row.
	 */
	public static final String CSS_PRODUCT_DESCRIPTION = ".size_guide_toggle {display: none !important;} tr:nth-child(even) {background-color: #aaaaaa;}";
	

	/**
	 * Prepare the given webview to inject a custom css file.
	 * NOTE: this overrides any webviewclient currently set on the webview.
	 * @param context
	 * @param webview
	 * @param cssFilePath
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void prepareWebViewForCustomCss(Context context, WebView webview, String cssFilePath) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new CustomCSSWebViewClient(context, null, cssFilePath));
	}
	
	/**
	 * Prepare the given webview to inject a custom css file.
	 * NOTE: this overrides any webviewclient currently set on the webview.
	 * @param context
	 * @param webview
	 * @param cssFilePath
	 * @param callback
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void prepareWebViewForCustomCss(Context context, WebView webview, String cssFilePath, TaskResponder callback) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new CustomCSSWebViewClient(context, callback, cssFilePath));
	}
	
	/**
	 * Prepare the given webview to inject the product description css.
	 * NOTE: this overrides any webviewclient currently set on the webview.
	 * @param webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void prepareWebViewForProductDetailCss(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		// This client has no context or callback, so it reports no progress and does not open the
		// dialer for tel: links.
		webview.setWebViewClient(new CustomCSSWebViewClient(CSS_PRODUCT_DESCRIPTION));
	}

	private static class CustomCSSWebViewClient extends WebViewClient {

		private Context context;
		private TaskResponder callback;
		private String cssFilePath;
		private String customCss;
		
		public CustomCSSWebViewClient(Context context, TaskResponder callback, String cssFilePath) {
			this.context = context;
			this.callback = callback;
			this.cssFilePath = cssFilePath;
		}
		
		public CustomCSSWebViewClient(String customCss) {
			this.customCss = customCss;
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
			String css = "";
			
			// A CSS file path takes precedence over inline CSS. With neither set, an empty style
			// element is injected.
			if(this.cssFilePath != null){
				css = FileUtilities.getFileContents(this.cssFilePath);
			}
			else if(customCss != null) {
				css = customCss;
			}
			
			// Backslashes, double quotes and line breaks are escaped, because the CSS is placed
			// inside a double-quoted JavaScript string literal.
			css = css.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
			
			String js = "javascript:(function() {" +
					"var css = document.createElement('style');\n" +
					"css.type = \"text/css\";\n" +
					"css.innerHTML = \"" + css + "\";\n" +
					"document.head.appendChild(css);\n} )()";

			webview.loadUrl(js);
			
			// Report to the Java layer whether the checkout has finished
			js = "javascript:(function() { " +
					"var result;" +
					"if(document.querySelector(\"body[id='cmd_orderokview']\")){ " +
					"result = \"true\";" +
					"}else{ " +
					"result = \"false\";" +
					"}" +
					"console.log(result);" +
					"window.CHECKOUT_HAS_FINNISHED.sendResult(result);" +
					"} )()";
			
			webview.loadUrl(js);
			
			
			if(callback!=null)
				callback.onPostExecute(null, null);

			// Notify the callback again after a short delay.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(callback!=null)
						callback.onPostExecute(null, null);
				}
			}, 500);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(callback!=null)
				callback.onPostExecute("ERROR", description);
		}
		
		@Override
		public void onLoadResource(WebView webview, String url) {
			// Any resource URL that carries productId= opens the product screen and stops the
			// current page load.
			if(startPDPFromProductId(url)){
				WebViewActivity.pdpActivityStarted = true;
				webview.stopLoading();
			}
			else {
				super.onLoadResource(webview, url);
			}
		}
		
		final String PRODUCT_ID = "productId=";

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			boolean consumed = false;
			//Intercept telephone URLs
			if(url.startsWith("tel:") && context != null){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
				consumed = true;
			}
			//Intercept deeplinks
			else{
				// If no deeplink activity starts, a productId= parameter in the URL is tried next.
				// Returning false lets the WebView load the URL itself.
				boolean startedFromDeeplink = ArcadiaUrlUtilities.startActivityFromUrl(context, url);
				if(!startedFromDeeplink){
					consumed = startPDPFromProductId(url);
				}
			}
			//else return false to fall through to super
			
			return consumed;
		}

		private int searchForProductId(String url){
			return url.indexOf(PRODUCT_ID);
		}

		/**
		 * For "…/p?productId=123&x=1" this opens product "123". Without "&", the rest of the URL
		 * is taken. A match at index 0 or 1 is ignored.
		 */
		private boolean startPDPFromProductId(String url) {
			boolean result = false;
			int productIdIndex = searchForProductId(url);
			if(productIdIndex > 1){
				String productId = url.substring(productIdIndex);
				int productIdEnd = productId.indexOf("&");
				if(productIdEnd == -1){
					productIdEnd = productId.length();
				}
				productId = productId.substring(PRODUCT_ID.length(), productIdEnd);
				result = ArcadiaUrlUtilities.startActivityFromUrl(context, ".prinolor://shop/product/" + productId);
			}
			return result;	
		}
	}

}
