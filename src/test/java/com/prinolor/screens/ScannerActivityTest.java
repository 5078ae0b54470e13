/*
 * Tests the barcode scanner screen through its camera view and the manual entry screen. Scans are
 * fed straight into the ZBar view with the barcode helper, and alerts are found in the fragment
 * manager by tag once pending transactions have run. pressOk checks an alert's message, taps OK,
 * drains the main looper and checks the alert has gone. enter and returnResult replay the
 * start-for-result round trip by hand: the started intent builds EnterBarCodeActivity, and its
 * result intent is delivered back to the scanner.
 */
package com.prinolor.screens;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static com.prinolor.jobs.ScanTest.barcode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ScannerActivity's alerts and its manual entry (EnterBarCodeActivity). */
@RunWith(AppTestRunner.class)
public class ScannerActivityTest {

    @Test
    public void unknownAndEmptyCodesAlertAndOnlyOkRestartsTheCamera() throws Exception {
        TestHost.launch();
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ZBarScannerView camera = scanner.findViewById(R.id.scanner_view);

        // An unknown code shows the no-product alert and stops the camera, so the empty scan right
        // after is ignored and raises no second alert.
        camera.scan(barcode("5060000999901"));
        camera.scan(barcode(""));
        assertNull("camera stopped while the alert shows", alert(scanner, "NotScanningAlert"));
        pressOk(scanner, "NoProductAlert", R.string.scanner_alert_no_product);

        // With the camera running again after OK, an empty code now shows its own alert.
        camera.scan(barcode(""));
        pressOk(scanner, "NotScanningAlert", R.string.scanner_alert_not_scanning);
        // Pressing OK on that alert restarted the camera too, so the unknown code alerts again.
        camera.scan(barcode("5060000999901"));
        assertNotNull(alert(scanner, "NoProductAlert"));
    }

    @Test
    public void manualEntryReturnsTheTypedCodeWithTheScanOutcome() throws Exception {
        TestHost.launchAndUpdate();
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();

        // An empty field leaves the entry screen open, so nothing goes back to the scanner.
        assertFalse("an empty field returns nothing", enter(scanner, "").isFinishing());

        // The typed code belongs to product 2001, so the returned result must open that product's
        // page.
        EnterBarCodeActivity entry = enter(scanner, "5060000200102");
        returnResult(scanner, entry);
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ProductDetailPageActivity.class.getName(), page.getComponent().getClassName());
        DatabaseController db = new DatabaseController();
        db.open();
        // The page gets the database primary key, not the catalogue id; the default of -1 makes a
        // missing extra fail the comparison.
        assertEquals(db.getFullProductByProductID("2001").getPrimaryKey(),
                page.getIntExtra(Product.EXTRA_PRODUCT_PRIMARY_KEY, -1));
        db.close();

        // A code with no product comes back through the same result path and raises the no-product
        // alert.
        returnResult(scanner, enter(scanner, "123"));
        pressOk(scanner, "NoProductAlert", R.string.scanner_alert_no_product);
    }

    /** Taps "Enter manually", types the code and presses Enter. */
    private static EnterBarCodeActivity enter(ScannerActivity scanner, String code) {
        scanner.findViewById(R.id.enter_manually).performClick();
        // The entry screen must have been started for a result, with MANUAL_ENTRY_REQUEST_CODE as
        // its request code.
        ShadowActivity.IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.MANUAL_ENTRY_REQUEST_CODE, started.requestCode);
        EnterBarCodeActivity entry = Robolectric.buildActivity(EnterBarCodeActivity.class, started.intent).setup().get();
        EditText field = entry.findViewById(R.id.enter_barcode_text);
        field.setText(code);
        // Only a key-down event is sent; the screen acts on it without a matching key-up.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return entry;
    }

    private static void returnResult(ScannerActivity scanner, EnterBarCodeActivity entry) {
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // receiveResult finds the pending request by comparing this intent with the one that was
        // started, so it must name the same component, and then delivers the entry screen's result
        // intent.
        shadowOf(scanner).receiveResult(new Intent(scanner, EnterBarCodeActivity.class),
                Activity.RESULT_OK, shadowOf(entry).getResultIntent());
    }

    private static DialogFragment alert(ScannerActivity scanner, String tag) {
        // Showing a DialogFragment commits a transaction that runs later; executing it first makes
        // a just-shown alert findable by its tag.
        scanner.getFragmentManager().executePendingTransactions();
        return (DialogFragment) scanner.getFragmentManager().findFragmentByTag(tag);
    }

    /** Checks the alert's message and presses its OK button. */
    private static void pressOk(ScannerActivity scanner, String tag, int message) {
        DialogFragment alert = alert(scanner, tag);
        assertEquals(scanner.getString(message),
                ((TextView) alert.getView().findViewById(R.id.textViewAlertMessage)).getText().toString());
        alert.getView().findViewById(R.id.buttonAlertOK).performClick();
        // Dismissing posts the alert's removal; idling the main looper runs it, so the tag lookup
        // below sees the alert gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert(scanner, tag));
    }
}
