/*
 * Shows the shop landing page in a WebView, with a search field and a scan button above it. Setup
 * inflates the layout, hides the keyboard, sets the header and wires search and scan. It then
 * configures the WebView and loads the shop page, which onResume loads again each time the screen
 * returns. Links tapped in the page go through WebClient, which tracks them and routes recognised
 * ones to native screens. For any other web link it asks before opening an external viewer.
 */
package com.prinolor.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.ArcadiaUrlUtilities;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.views.HeaderView;

public class ShopRootCategoriesActivity extends ArcadiaActivity {

  // ---------------------------------------------------------------------------
  // Private members
  // ---------------------------------------------------------------------------

  private WebView shopWebView;

  // ---------------------------------------------------------------------------
  // Lifecycle
  // ---------------------------------------------------------------------------

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setup();
  }

  @Override
  protected void onResume() {

    super.onResume();

    // Reloads the shop page whenever the screen comes back to the foreground; on first start this
    // repeats the load made in setupShopWebView.
    shopWebView.loadUrl(PropertiesFetcher.getShoppagePath());
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open main menu drawer; otherwise it goes to the home screen instead of
    // the default back behaviour. If a HomeActivity already exists in the task,
    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it, this one included.
    if ((getMainMenuView() != null) && getMainMenuView().isDrawerOpen()) {
      getMainMenuView().closeMainMenuDrawer();
    } else {
      Intent intent = new Intent(this, HomeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }

  // ---------------------------------------------------------------------------
  // Setup
  // ---------------------------------------------------------------------------

  private void setup() {

    setContentView(R.layout.shop);

    // Keeps the keyboard from opening on its own for the search field when the screen appears.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    HeaderView.setupHeaderView(this, getString(R.string.shop_title));

    setupSearchAndScan();

    setupShopWebView();
  }

  private void setupSearchAndScan() {

    findViewById(R.id.catalogue_scan_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
        startActivity(intent);
      }
    });


    final EditText searchTextField = (EditText) findViewById(R.id.catalogue_search_edittext);

    searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; returning false for other actions
        // leaves them to the system.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

          String searchText = searchTextField.getText().toString();

          // The search itself runs in CatalogueActivity; this screen passes the phrase as typed,
          // even when it is empty.
          Intent intent = new Intent(ShopRootCategoriesActivity.this, CatalogueActivity.class);
          intent.putExtra("isForSearch", "true");
          intent.putExtra("phrase", searchText);
          intent.putExtra("categoryPrimaryKey", "0");
          startActivity(intent);

          return true;
        } else {
          return false;
        }
      }
    });
  }

  private void setupShopWebView() {

    shopWebView = (WebView) findViewById(R.id.webView_shop);

    WebSettings settings = shopWebView.getSettings();

    // JavaScript and an application cache in the app's cache directory are enabled. With
    // LOAD_DEFAULT, cached content is used while valid and the network is used otherwise.
    settings.setJavaScriptEnabled(true);
    settings.setAppCachePath(getCacheDir().getAbsolutePath());
    settings.setAppCacheEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    // Link taps in the page go through WebClient's routing below before anything is loaded.
    shopWebView.setWebViewClient(new WebClient());
    shopWebView.bringToFront();
    shopWebView.loadUrl(PropertiesFetcher.getShoppagePath());
  }

  // ---------------------------------------------------------------------------
  // Private Classes
  // ---------------------------------------------------------------------------

  private class WebClient extends WebViewClient {

    /**
     * Returning true stops the WebView from loading the URL itself. A URL the app maps to a screen
     * is claimed by startActivityFromUrl. An unmapped http or https link is also claimed and opens
     * in an external viewer only if the user confirms the alert. Any other unmapped URL returns
     * false and loads in the WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {

      // Every link tap is tracked before routing, whether or not it ends up handled.
      GATrackingHelper.trackShopPageURLPressed(url);

      boolean urlWasOverridden = ArcadiaUrlUtilities.startActivityFromUrl(ShopRootCategoriesActivity.this, url);


      // if the url isn't handled in-app, ask before opening it externally
      if (!urlWasOverridden && (url.startsWith("http://") || url.startsWith("https://"))) {
        ArcadiaUrlUtilities.showExternalWebpageAlert(ShopRootCategoriesActivity.this, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
          }
        });

        urlWasOverridden = true;
      }

      return urlWasOverridden;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

  }

}
