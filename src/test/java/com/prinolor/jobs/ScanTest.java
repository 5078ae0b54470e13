/*
 * Robolectric test of scanning: a code passed to the scanner view opens its product page, and the
 * recent scans screen lists the product in its grid and, after the list button, in its list. The
 * barcode helper builds the Result that the scanner view takes. The product is checked by looking
 * up, in the database, the primary key that the started intent carries.
 */
package com.prinolor.jobs;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.screens.ProductDetailPageActivity;
import com.prinolor.screens.RecentScanActivity;
import com.prinolor.screens.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 scan: a scanned SKU opens its product, and "Recent" lists it in grid and list. */
@RunWith(AppTestRunner.class)
public class ScanTest {

    @Test
    public void scannedCodeOpensItsProductAndRecentScansListIt() throws Exception {
        TestHost.launchAndUpdate();
        // The update has already run, so the scanned code can be matched to a product in the
        // database.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ((ZBarScannerView) scanner.findViewById(R.id.scanner_view)).scan(barcode("5060000100101"));

        // The code belongs to the Cable Knit Jumper, so the scan starts its product page at once.
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ProductDetailPageActivity.class.getName(), page.getComponent().getClassName());
        DatabaseController db = new DatabaseController();
        db.open();
        // The intent carries a primary key, so the name is read back through the database.
        assertEquals("Cable Knit Jumper", db.getBasicProductByProductPrimaryKey(
                page.getIntExtra(Product.EXTRA_PRODUCT_PRIMARY_KEY, -1)).getName());
        db.close();

        scanner.findViewById(R.id.recent_barcode).performClick();
        RecentScanActivity recent = Robolectric.buildActivity(RecentScanActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        GridView grid = recent.findViewById(R.id.catalogueGridView);
        // Recent scans open as a grid holding one product, the one just scanned.
        assertTrue(grid.isShown());
        assertEquals("Cable Knit Jumper", ((Product) grid.getAdapter().getItem(0)).getName());
        assertEquals(1, grid.getAdapter().getCount());

        assertTrue(recent.findViewById(R.id.productListButton).isShown());
        // The list button hides the grid and shows the same product as a list row.
        recent.findViewById(R.id.productListButton).performClick();
        ListView list = recent.getListView();
        assertTrue(list.isShown() && !grid.isShown());
        assertEquals("Cable Knit Jumper", ((Product) list.getAdapter().getItem(0)).getName());
    }

    /** A code as the camera reads it. */
    public static Result barcode(String code) {
        // Only the contents and the EAN-13 format are set, as a camera read would set them.
        Result result = new Result();
        result.setContents(code);
        result.setBarcodeFormat(BarcodeFormat.EAN13);
        return result;
    }
}
