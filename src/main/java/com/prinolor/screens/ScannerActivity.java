/*
 * Scans barcodes with the ZBar camera view and opens the product detail page for a matching SKU.
 * On resume the camera starts with this activity as result handler, and on pause it stops. Each
 * decoded code is looked up in the database, and so is a code typed on the manual entry screen and
 * returned through onActivityResult. A match records the product as scanned and starts the detail
 * screen. An empty scan or an unknown code shows an alert whose OK button restarts the camera.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.utils.SharedPreferenceHelper;
import com.prinolor.views.HeaderView;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerActivity extends ArcadiaActivity implements ZBarScannerView.ResultHandler {

  // ---------------------------------------------------------------------------
  // Constants
  // ---------------------------------------------------------------------------

    public static final int MANUAL_ENTRY_REQUEST_CODE = 1001;

  // ---------------------------------------------------------------------------
  // Private members
  // ---------------------------------------------------------------------------

    private ZBarScannerView mZBarScannerView;

  // ---------------------------------------------------------------------------
  // Lifecycle
  // ---------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.capture);

        setup();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set again on every resume before the camera starts, so scan results reach
        // this activity.
        mZBarScannerView.setResultHandler(this);
        mZBarScannerView.startCamera();
    }

    @Override
    public void onPause() {
      super.onPause();

      // Releases the camera whenever the screen leaves the foreground.
      mZBarScannerView.stopCamera();
    }

  // ---------------------------------------------------------------------------
  // Implements ZBarScannerView.ResultHandler
  // ---------------------------------------------------------------------------

  @Override
  public void handleResult(Result result) {

    String resultCode = result.getContents();
    result.getBarcodeFormat().toString();

    Intent productDetailIntent = null;

    // There are three outcomes: empty contents show the no-scan alert, a known SKU opens its
    // detail page, and a non-empty unknown SKU shows the no-product alert. The second isEmpty
    // check keeps an empty scan from also raising the no-product alert.
    if (!resultCode.isEmpty()) {
      productDetailIntent = buildProductDetailIntentForSKUCode(resultCode);
    } else {
      showAndHandleNoScanAlert();
    }

    if (productDetailIntent != null) {
      startActivity(productDetailIntent);
    } else if (!resultCode.isEmpty()) {
      showAndHandleNoProductAlert();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

    // Only a successful return from the manual entry screen is handled; any other result is
    // ignored.
    if ((resultCode == RESULT_OK) && (requestCode == MANUAL_ENTRY_REQUEST_CODE)) {

      String skuCode = returnIntent.getCharSequenceExtra("barcode").toString();

      Intent productDetailIntent = null;

      // Unlike a camera scan, an empty typed code falls through to the no-product alert rather
      // than the no-scan alert.
      if (!skuCode.isEmpty()) {
        productDetailIntent = buildProductDetailIntentForSKUCode(skuCode);
      }

      if (productDetailIntent != null) {
        startActivity(productDetailIntent);
      } else {
        showAndHandleNoProductAlert();
      }
    }
  }

  // ---------------------------------------------------------------------------
  // setup
  // ---------------------------------------------------------------------------

    private void setup() {

        ((HeaderView) findViewById(R.id.header_view)).enableCloseButton();

        mZBarScannerView = (ZBarScannerView) findViewById(R.id.scanner_view);

        findViewById(R.id.enter_manually).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), EnterBarCodeActivity.class);
            // Started for a result so the typed code comes back through onActivityResult with
            // MANUAL_ENTRY_REQUEST_CODE.
            startActivityForResult(intent, MANUAL_ENTRY_REQUEST_CODE);
          }
        });

        findViewById(R.id.recent_barcode).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), RecentScanActivity.class);
            startActivity(intent);
          }
        });
    }


  // ---------------------------------------------------------------------------
  // Helpers
  // ---------------------------------------------------------------------------

  private Intent buildProductDetailIntentForSKUCode(String skuCode) {

    Intent pdpIntent = null;

    DatabaseController dBController = new DatabaseController();

    dBController.open();
    Cursor cursor = dBController.getProductFromSKU(skuCode);
    dBController.close();

    // Only the first matching row is used; its Z4_PARENTPRODUCT column gives the product primary
    // key. For example, a value of 42 builds the detail intent for product 42 and stores "42" as
    // scanned. A null or empty cursor leaves the intent null, which callers treat as no product
    // found.
    if (cursor != null && cursor.getCount() > 0) {

      cursor.moveToFirst();

      int productPK = cursor.getInt(cursor.getColumnIndex("Z4_PARENTPRODUCT"));
      pdpIntent = Product.getIntentForProductDetailPage(this, productPK);

      SharedPreferenceHelper.setProductAsScanned(Integer.toString(productPK), this);
    }

    // The cursor is closed on both the found and the not-found paths.
    if (cursor != null) {
      cursor.close();
    }

    return pdpIntent;
  }

  private void showAndHandleNoProductAlert() {

    String title = getString(R.string.scanner_alert_title);
    String message = getString(R.string.scanner_alert_no_product);

    // Restarting the camera from the OK action lets scanning continue after the alert is
    // dismissed.
    View.OnClickListener okListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mZBarScannerView.startCamera();
      }
    };

    AlertFragment noProductAlert = AlertFragment.newInstance(title, message, okListener);

    noProductAlert.show(ScannerActivity.this.getFragmentManager(), "NoProductAlert");
  }

  /**
   * Works like the no-product alert but shows the not-scanning message under its own fragment tag.
   */
  private void showAndHandleNoScanAlert() {

    String title = getString(R.string.scanner_alert_title);
    String message = getString(R.string.scanner_alert_not_scanning);

    View.OnClickListener okListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mZBarScannerView.startCamera();
      }
    };

    AlertFragment noScanAlert = AlertFragment.newInstance(title, message, okListener);

    noScanAlert.show(ScannerActivity.this.getFragmentManager(), "NotScanningAlert");
  }
}
