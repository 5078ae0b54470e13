/*
 * Shows the web-based home page in a WebView, a badge with the basket quantity, and a progress
 * overlay for content updates. The content update is started with this activity, which implements
 * TaskResponder. Its callbacks show the overlay, move the bar, and reload the home page when the
 * update finishes. The page also reloads on every onResume. Links tapped in the page go first to
 * in-app screens; other http/https links ask the user before opening outside the app. Back closes
 * the menu drawer if it is open, and otherwise moves the task to the background.
 */
package com.prinolor.screens;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.contentupdaters.ContentUpdater;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.Basket;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.ArcadiaUrlUtilities;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RAGlobalFunctions;

@SuppressLint("SetJavaScriptEnabled")
public class HomeActivity extends ArcadiaActivity implements TaskResponder {

    /**
     * Result value for onPostExecute that keeps the progress overlay on screen while the page
     * reloads.
     */
    public static final String HOMEPAGE_WAS_UPDATED = "homepageWasUpdated";

    private WebView homePageWebView;
    private TextView myBagQuantity;
    private ProgressBar progressBar;
    private View progressLayout;

    /**
     * setupUI must run before updateContent, because the update callbacks use progressLayout,
     * progressBar and homePageWebView, which setupUI assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUI();
        ContentUpdater.updateContent(this);

        trackingName = "Home";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to this screen, so page changes made while another screen was
        // open are picked up.
        homePageWebView.loadUrl(PropertiesFetcher.getHomepagePath());

        // The basket can change on other screens, so the badge visibility is worked out again here
        // and not only in setupUI.
        if (Basket.size() != 0) {
            myBagQuantity.setVisibility(View.VISIBLE);
            updateMyBagIcon();
        } else {
            myBagQuantity.setVisibility(View.GONE);
        }
    }

    private void setupUI() {
        setContentView(R.layout.home);

        myBagQuantity = (TextView) findViewById(R.id.mybagQuantity);
        myBagQuantity.setTypeface(BaseApplication.getTypeface(this));
        // Hidden by default and shown only when the basket has items; updateMyBagIcon also sets
        // the text.
        myBagQuantity.setVisibility(View.GONE);
        if (Basket.size() != 0) {
            myBagQuantity.setVisibility(View.VISIBLE);
            updateMyBagIcon();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With a maximum of 100, postProgress values act as percentages, e.g. 40 fills 40% of the
        // bar.
        progressBar.setMax(100);

        progressLayout = (View) findViewById(R.id.progressBarLayout);
        // Stays hidden until onPreExecute reports that an update has started.
        progressLayout.setVisibility(View.GONE);

        TextView updatingTV = (TextView)findViewById(R.id.updatingTextView);
        updatingTV.setTypeface(BaseApplication.getTypeface(this));

        setupWebView();

        ImageView myBagImageButton = (ImageView) findViewById(R.id.mybag);
        myBagImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), MyBagActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupWebView() {
        homePageWebView = (WebView) findViewById(R.id.homePageWebView);

        // When offline, the settings and the WebClient are never applied. Later loads from
        // onResume and onPostExecute then run without JavaScript and without the link routing
        // below.
        if (RAGlobalFunctions.isNetworkConnected(this)) {
            WebSettings settings = homePageWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCachePath(getCacheDir().getAbsolutePath());
            settings.setAppCacheEnabled(true);
            // LOAD_DEFAULT follows the HTTP cache headers and uses the app cache path set above.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            homePageWebView.setWebViewClient(new WebClient());
            // Draws the WebView above its sibling views in the same parent.
            homePageWebView.bringToFront();
            homePageWebView.loadUrl(PropertiesFetcher.getHomepagePath());
        } else {
            RAGlobalFunctions.showNoConnectionDialog(this);
        }
    }

    private void updateMyBagIcon() {
        myBagQuantity.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the quantity into the label text, e.g. 3
        // becomes "3".
        myBagQuantity.setText("" + Basket.getTotalProductQuantity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as handled; other keys return what the base class decides.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                if (getMainMenuView().isDrawerOpen()) {
                    getMainMenuView().closeMainMenuDrawer();
                } else {
                    // Moves the task to the background instead of finishing, so this activity
                    // stays alive.
                    moveTaskToBack(true);
                }
                break;
            }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }


    @Override
    public void onPreExecute() {
        progressLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void postProgress(final Integer i) {
        progressBar.setProgress(i);
    }


    @Override
    public void onPostExecute(String result, String message) {
        // Any result other than HOMEPAGE_WAS_UPDATED hides both the overlay and the bar; the page
        // reloads in either case.
        if (!result.equals(HOMEPAGE_WAS_UPDATED)) {
            progressLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        homePageWebView.loadUrl(PropertiesFetcher.getHomepagePath());
    }


    /**
     * Attached only when the device was online during setupWebView.
     */
    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every tapped link is tracked before it is routed.
            GATrackingHelper.trackHomePageURLPressed(url);

            // True when the URL opened an in-app screen; the WebView then stays on the current
            // page.
            boolean urlWasOverridden = ArcadiaUrlUtilities.startActivityFromUrl(HomeActivity.this, url);

            // Web links that were not handled in-app are never loaded in the WebView. The user
            // confirms first, and the link then opens with ACTION_VIEW. Other schemes return
            // false, so the WebView loads them itself.
            if (!urlWasOverridden && (url.startsWith("http://") || url.startsWith("https://"))) {
                ArcadiaUrlUtilities.showExternalWebpageAlert(HomeActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
                // Returns true before the user answers, so the WebView does not navigate even if
                // the dialog is dismissed.
                urlWasOverridden = true;
            }

            return urlWasOverridden;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

}
