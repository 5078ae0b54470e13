/*
 * Drives the refine panel of CatalogueActivity on search results, after TestHost has loaded the
 * product data. It checks the live result count, the section summaries and the product list left
 * after applying. search() builds the activity with search extras, then refine() opens the panel
 * and waits for its loading dialog to close. open() switches to a section and idles the main
 * looper so its rows exist, and apply() presses the apply button and idles so the grid is rebuilt.
 * listedIds reads product ids straight from the catalogue grid's adapter, in display order.
 */
package com.prinolor.views;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prinolor.AppTestRunner;
import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Product;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prinolor.TestHost.row;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The refine panel's rules, on search results as CatalogueActivity shows them. */
@RunWith(AppTestRunner.class)
public class ProductFiltersViewTest {

    /**
     * The activity under test; each search() replaces it with a new one.
     */
    private CatalogueActivity catalogue;

    /** "sh" finds 1005 Shirt Dress (65, sizes 8-14, Sky Blue) and the Oxford Shirts 2001-2003 (49, 49, 35, S-XL). */
    private void searchAndRefine(String phrase) throws Exception {
        TestHost.launchAndUpdate();
        search(phrase);
    }

    private void search(String phrase) throws Exception {
        // Builds a fresh catalogue for the phrase and opens the panel at once, so callers always
        // start with the panel open.
        catalogue = Robolectric.buildActivity(CatalogueActivity.class, new Intent()
                .putExtra("isForSearch", "true").putExtra("phrase", phrase)
                .putExtra(CatalogueActivity.CATEGORY_PRIMARY_KEY, "0")).setup().get();
        refine();
    }

    /** Opens the panel and waits while it reads the list's sizes, colours and prices. */
    private void refine() throws Exception {
        catalogue.findViewById(R.id.refineButtonLayout).performClick();
        // The dialog is captured right after the click; the panel's values are read once it stops
        // showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestHost.runUntil(() -> !loading.isShowing());
    }

    @Test
    public void sizesAreOfferedOnceAndAnySelectedSizeKeepsAProduct() throws Exception {
        searchAndRefine("sh");
        AdapterView<?> sizes = open(R.id.refineSizesButtonLayout, R.id.filtersListViewSizes);
        // Nothing chosen yet counts every product.
        assertEquals("4 results", text(R.id.numberOfItems));
        // The dress's 8-14 come before the shirts' S-XL, and sizes shared by three shirts appear
        // once.
        assertEquals(Arrays.asList("8", "10", "12", "14", "S", "M", "L", "XL"), rowTexts(sizes, R.id.valueSizeRefineSelectionTV));
        // Size 8 alone keeps only the dress; adding M (row 5) brings back all four, because a
        // product passes when it has any selected size. Tapping 8 again deselects it before apply.
        row(sizes, 0).performClick();
        assertEquals("1 result", text(R.id.numberOfItems));
        row(sizes, 5).performClick();
        assertEquals("4 results", text(R.id.numberOfItems));
        assertEquals("2 sizes selected", text(R.id.refineSizesSelection));
        row(sizes, 0).performClick();
        apply();
        // Only M is left selected, so the dress drops out and the three shirts remain.
        assertEquals(Arrays.asList("2001", "2002", "2003"), listedIds());
    }

    @Test
    public void oneSizeIsOfferedAndSelectedAsOne() throws Exception {
        // "wool" finds the Lambswool Jumper (S-XL) and the Wool Scarf, whose only size is "000".
        searchAndRefine("wool");
        AdapterView<?> sizes = open(R.id.refineSizesButtonLayout, R.id.filtersListViewSizes);
        // The scarf's size is listed as Product.SIZE_ONE, after the jumper's sizes.
        assertEquals(Arrays.asList("S", "M", "L", "XL", Product.SIZE_ONE), rowTexts(sizes, R.id.valueSizeRefineSelectionTV));
        row(sizes, 4).performClick();
        apply();
        assertEquals(Arrays.asList("3001"), listedIds());
    }

    @Test
    public void coloursAndPriceRangeMustBothPass() throws Exception {
        TestHost.launchAndUpdate();
        // The Shirt Dress costs 65.50: moving only the lower handle keeps it.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseApplication.instance.getDatabasePath(
                PropertiesFetcher.PROP_DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Both the shown price text and the numeric column are changed, before search() reads
            // the data.
            db.execSQL("UPDATE ZLCPRODUCT SET ZNOWPRICE = '£65.50', ZNOWPRICEASNUMBER = 65.5 WHERE PRODUCT_ID = '1005'");
        }
        search("sh");
        // Sky Blue is the colour of two products, and is offered once.
        GridView colours = open(R.id.refineColoursButtonLayout, R.id.filtersColoursGrid);
        assertEquals(3, colours.getChildCount());
        // Swatch 0 alone gives 2 results and adding swatch 2 gives 3, so a product passes if it
        // has any selected colour.
        colours.getChildAt(0).performClick();
        assertEquals("2 results", text(R.id.numberOfItems));
        colours.getChildAt(2).performClick();
        assertEquals("3 results", text(R.id.numberOfItems));

        open(R.id.refinePricesButtonLayout, R.id.filtersPriceRefineLayout);
        // The bounds come from the cheapest (35) and dearest (65.50) results, shown as whole
        // pounds.
        assertEquals("From: £ 35", text(R.id.filtersMinPriceRefine));
        assertEquals("To: £ 65", text(R.id.filtersMaxPriceRefine));
        // Both bounds are inclusive: from 49, and then to 49, the Sky Blue shirt at 49 stays.
        RangeSeekBarView<?> bar = (RangeSeekBarView<?>) ((ViewGroup) catalogue.findViewById(R.id.filtersSeekBarLinearLayout)).getChildAt(0);
        // The range is 35 to 65, 30 pounds wide, so 14/30 of the track is 35 + 14 = 49; the second
        // drag moves the upper thumb from the end to the same point.
        drag(bar, 0, 14 / 30f);
        assertEquals("From: £ 49", text(R.id.filtersMinPriceRefine));
        assertEquals("2 results", text(R.id.numberOfItems));
        drag(bar, 1, 14 / 30f);
        assertEquals("To: £ 49", text(R.id.filtersMaxPriceRefine));
        assertEquals("1 result", text(R.id.numberOfItems));
        apply();
        assertEquals(Arrays.asList("2002"), listedIds());
    }

    @Test
    public void sortsOrderTheListAndClearActsOnTheOpenSection() throws Exception {
        searchAndRefine("sh");
        // A row tapped before the list has laid out the others.
        catalogue.findViewById(R.id.refineSortByButtonLayout).performClick();
        row((AdapterView<?>) catalogue.findViewById(R.id.filtersListViewSortBy), 1).performClick();
        assertEquals("Price: High To Low", text(R.id.refineSortBySelection));
        // Expected ids for sort options 0 to 3. Option 1 gives 1005 at 65.50, the two shirts at
        // 49, then 2003 at 35, matching "Price: High To Low", and option 0 reverses the price
        // order. Each round after the first reopens the panel first.
        String[][] orders = {
                {"2003", "2001", "2002", "1005"}, {"1005", "2001", "2002", "2003"},
                {"2001", "2002", "2003", "1005"}, {"1005", "2001", "2002", "2003"}};
        for (int sort = 0; sort < orders.length; sort++) {
            if (sort > 0) {
                refine();
            }
            AdapterView<?> sorts = open(R.id.refineSortByButtonLayout, R.id.filtersListViewSortBy);
            sorts.getChildAt(sort).performClick();
            apply();
            assertEquals(Arrays.asList(orders[sort]), listedIds());
        }

        refine();
        AdapterView<?> sizes = open(R.id.refineSizesButtonLayout, R.id.filtersListViewSizes);
        // Row 4 (S) is picked before clearing the sort, so the checks below show Clear only acts
        // on the open section.
        row(sizes, 4).performClick();
        open(R.id.refineSortByButtonLayout, R.id.filtersListViewSortBy);
        // The one clearSort button changes its label and its effect with the open section: sort
        // first, then sizes.
        assertEquals("Clear sort", text(R.id.clearSort));
        catalogue.findViewById(R.id.clearSort).performClick();
        assertEquals("Default order", text(R.id.refineSortBySelection));
        assertEquals("1 sizes selected", text(R.id.refineSizesSelection));
        open(R.id.refineSizesButtonLayout, R.id.filtersListViewSizes);
        assertEquals("Clear sizes", text(R.id.clearSort));
        catalogue.findViewById(R.id.clearSort).performClick();
        assertEquals("All sizes", text(R.id.refineSizesSelection));
    }

    /** Opens a section of the panel and lays it out. */
    private <T extends View> T open(int sectionButton, int section) {
        catalogue.findViewById(sectionButton).performClick();
        shadowOf(getMainLooper()).idle();
        return catalogue.findViewById(section);
    }

    private static List<String> rowTexts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        // Runs to the adapter's count rather than the laid-out children, so every offered value is
        // read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Drags a thumb of the bar from one point to another, given as fractions of its length. */
    private static void drag(RangeSeekBarView<?> bar, float from, float to) {
        // Radius is 12 dp in pixels; the track runs from radius to width - radius. For a 300 px
        // bar at density 1, length is 276 and 14/30 lands at x = 12 + 128.8 = 140.8.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float length = bar.getWidth() - 2 * radius;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down at the start point, then a move and an up at the end point, all at mid height and
        // the same time.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius + from * length, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, radius + to * length, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, radius + to * length, y, 0));
    }

    private void apply() {
        // This one button applies size, colour and price choices too, as the tests use it after
        // each section.
        catalogue.findViewById(R.id.applySort).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) catalogue.findViewById(id)).getText().toString();
    }

    private List<String> listedIds() {
        ListAdapter grid = ((GridView) catalogue.findViewById(R.id.catalogueGridView)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((Product) grid.getItem(i)).getProductID());
        }
        return ids;
    }
}
