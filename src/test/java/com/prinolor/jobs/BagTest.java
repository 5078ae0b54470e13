/*
 * Runs the bag end to end by building each screen by hand from the intent the previous screen
 * started. The flows cover adding from a search list, a product page and a look, then changing
 * quantities, deleting lines, moving a line to the notebook and restoring the bag. Basket's static
 * list is what every screen and addToBag read and change, so a change made on one screen shows on
 * the next. The h1500dp qualifier gives each list a tall window, so its rows are laid out as child
 * views, which row() reads by child index.
 */
package com.prinolor.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.adapters.MyBagAdapter;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.LookBookDetailActivity;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.screens.ProductDetailPageActivity;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.prinolor.TestHost.addToBag;
import static com.prinolor.TestHost.pickSize;
import static com.prinolor.TestHost.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 bag: adding from the product list, the product page and a look, then editing the bag. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BagTest {

    @Test
    public void productsAddedFromTheListThePageAndALookShowInTheBagAndBadges() throws Exception {
        // Home is kept as a controller instead of being taken from launchAndUpdate, because the
        // test later pauses and resumes it to see its badge refresh.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestHost.launch()).setup();
        TestHost.runUntil(() -> home.get().findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);

        // A search lists the jumpers; the first opens its page, where the size asked for is added, then added again.
        Intent search = new Intent(home.get(), CatalogueActivity.class).putExtra("isForSearch", "true")
                .putExtra("phrase", "Cable").putExtra(CatalogueActivity.CATEGORY_PRIMARY_KEY, "0");
        CatalogueActivity list = Robolectric.buildActivity(CatalogueActivity.class, search).setup().get();
        // Idling runs the work the list posted, so the grid has child views before its first child
        // is clicked.
        shadowOf(getMainLooper()).idle();
        ((GridView) list.findViewById(R.id.catalogueGridView)).getChildAt(0).performClick();
        ProductDetailPageActivity page = Robolectric.buildActivity(ProductDetailPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.pdp_add_to_bag_button).performClick();
        pickSize(page, "8");
        page.findViewById(R.id.pdp_add_to_bag_button).performClick();
        // The badge sums units over the lines, so two units of one line show as 2.
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.mybagQuantity));

        // A look's Tea Dress, size asked for on its row.
        Intent lookIntent = new Intent(home.get(), LookBookDetailActivity.class).putStringArrayListExtra(
                LookBookDetailActivity.EXTRA_LOOK_PRODUCTS, new ArrayList<>(Arrays.asList("1001", "1004", "3001")));
        LookBookDetailActivity look = Robolectric.buildActivity(LookBookDetailActivity.class, lookIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The header badge counts units, not lines.
        assertEquals("2", text(look.getWindow().getDecorView(), R.id.mybagQuantity));
        // Rows follow the intent's id order, 1001, 1004 and 3001, so row 1 is product 1004. Its
        // add button opens the size dialog, and the size picked there adds one unit, moving the
        // badge from 2 to 3.
        row(look.getListView(), 1).findViewById(R.id.button_looks_add_to_bag).performClick();
        pickSize(look, "10");
        assertEquals("3", text(look.getWindow().getDecorView(), R.id.mybagQuantity));

        look.findViewById(R.id.header_view_bag_icon).performClick();
        // The bag screen is built from the intent the look's header icon started.
        MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class, shadowOf(look).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        // Rows read name, size, now price, quantity and line total. The line total is empty for a
        // single unit and shows quantity times price above that, 2 × £59.00 = £118.00. The bag
        // total sums every unit, 118 + 79 = £197.00.
        assertRow(bag, 0, "CABLE KNIT JUMPER", "8", "£59.00", "2", "£118.00");
        assertRow(bag, 1, "TEA DRESS", "10", "£79.00", "1", "");
        // 3 items counts units (2 + 1), not the two lines.
        assertEquals("3 items", text(bag.getWindow().getDecorView(), R.id.numberOfItemsMyBagTV));
        assertEquals("Total: £197.00", text(bag.getWindow().getDecorView(), R.id.totalMyBagTV));

        // Pausing and resuming Home makes it redraw its badge from the bag changed while other
        // screens were on top.
        home.pause().resume();
        assertEquals("3", text(home.get().getWindow().getDecorView(), R.id.mybagQuantity));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.mybagQuantity).getVisibility());
    }

    /** + and -, - at 1 asks before deleting, edit mode deletes at once, remove all asks and empties. */
    @Test
    public void quantityDeleteEditModeAndRemoveAll() throws Exception {
        TestHost.launchAndUpdate();
        addToBag("1001", "8");
        addToBag("3001", "000");
        // Built with no intent, since the bag screen lists whatever the Basket holds.
        MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        row(bag, 0).findViewById(R.id.increase).performClick();
        shadowOf(getMainLooper()).idle();
        assertRow(bag, 0, "CABLE KNIT JUMPER", "8", "£59.00", "2", "£118.00");
        // £118.00 for two jumpers plus the scarf gives £147.00, so the scarf line is £29.00.
        assertEquals("Total: £147.00", text(bag.getWindow().getDecorView(), R.id.totalMyBagTV));
        row(bag, 0).findViewById(R.id.decrease).performClick();
        shadowOf(getMainLooper()).idle();
        // The first decrease brings the jumper back to one unit, which the loop below needs,
        // because only a decrease at 1 asks.
        assertEquals("1", text(row(bag, 0), R.id.productQuantityMyBag));
        assertEquals("2 items", text(bag.getWindow().getDecorView(), R.id.numberOfItemsMyBagTV));

        // At 1, - asks: Cancel keeps the line, Delete removes it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            row(bag, 0).findViewById(R.id.decrease).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(bag.getString(R.string.delete_product), shadowOf(ask).getMessage());
            ask.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, Basket.size());
        assertEquals("WOOL SCARF", text(row(bag, 0), R.id.nameOfProductMyBag));

        // Edit mode shows delete on each line, which removes the line without asking.
        addToBag("2001", "M");
        // The same product in two sizes makes two lines, so the bag holds three: scarf, 2001 M and
        // 2001 L.
        addToBag("2001", "L");
        // A new bag screen is built so its list shows the two lines added after the first screen
        // was set up.
        bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Outside edit mode, no line shows its delete control.
        assertEquals(View.GONE, row(bag, 0).findViewById(R.id.deleteItemLayout).getVisibility());
        bag.findViewById(R.id.editButtonMyBag).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, bag.findViewById(R.id.removeAllButtonMyBag).getVisibility());
        ((MyBagAdapter) bag.getListView().getAdapter()).setErrorMessageForPosition(2, "Out of stock");
        row(bag, 1).findViewById(R.id.deleteItemLayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, Basket.size());
        // A later line's message moves up with its product.
        assertEquals("Out of stock", text(row(bag, 1), R.id.mybaglistitemErrorMessage));
        assertEquals("L", Basket.getProduct(1).getSize());
        // The total of £78.00 is the scarf's £29.00 plus £49.00 for the remaining 2001 line.
        assertEquals("Total: £78.00", text(bag.getWindow().getDecorView(), R.id.totalMyBagTV));

        // Remove all asks: Cancel keeps the bag, Delete empties it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            bag.findViewById(R.id.removeAllButtonMyBag).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(bag.getString(R.string.delete_all_products), shadowOf(ask).getMessage());
            ask.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 0 : 2, Basket.size());
        }
        // With the bag empty, the list lays out no rows, and the count and total read zero.
        assertEquals(0, bag.getListView().getChildCount());
        assertEquals("0 items", text(bag.getWindow().getDecorView(), R.id.numberOfItemsMyBagTV));
        assertEquals("Total: £0.00", text(bag.getWindow().getDecorView(), R.id.totalMyBagTV));
        // Done clears the edit mode flag held on BaseApplication, which TestHost's launch also
        // resets.
        bag.findViewById(R.id.doneButtonMyBag).performClick();
        assertFalse(BaseApplication.getInEditMode());
    }

    /** Move to notebook; a size gone from the catalogue marks its line out of stock and blocks checkout. */
    @Test
    public void moveToNotebookAndALineWhoseSizeLeftTheCatalogue() throws Exception {
        TestHost.launchAndUpdate();
        addToBag("2001", "M");
        addToBag("1001", "8");
        // A later catalogue no longer has the jumper in size 8.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseApplication.instance.getDatabasePath(
                PropertiesFetcher.PROP_DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("DELETE FROM ZLCSKU WHERE SIZE = ? AND Z4_PARENTPRODUCT = "
                    + "(SELECT Z_PK FROM ZLCPRODUCT WHERE PRODUCT_ID = ?)", new Object[]{"8", "1001"});
        }
        MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Row 0 is 2001 in M, still in the catalogue. Row 1 is the jumper in size 8, whose SKU was
        // just deleted.
        assertEquals(View.GONE, row(bag, 0).findViewById(R.id.layout_outOfStockContainer).getVisibility());
        assertEquals(View.VISIBLE, row(bag, 1).findViewById(R.id.layout_outOfStockContainer).getVisibility());
        // Checkout with an out-of-stock line shows the alert fragment and starts no activity.
        bag.findViewById(R.id.checkoutMyBag).performClick();
        bag.getFragmentManager().executePendingTransactions();
        assertTrue(bag.getFragmentManager().findFragmentByTag("Out Of Stock Alert") != null);
        assertNull(shadowOf(bag).getNextStartedActivity());

        // Moving row 0 to the notebook removes it from the bag, so the jumper moves up to row 0
        // and product 2001 becomes the first notebook entry.
        row(bag, 0).findViewById(R.id.mybag_item_move_to_list).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Basket.size());
        assertEquals("CABLE KNIT JUMPER", text(row(bag, 0), R.id.nameOfProductMyBag));
        assertEquals("2001", Notebook.getNotebookList().get(0).getProductID());
        assertEquals("1 items", text(bag.getWindow().getDecorView(), R.id.numberOfItemsMyBagTV));
    }

    /**
     * The bag survives a restart. A new process starts with an empty static list, and
     * BaseApplication.onCreate restores it with Basket.initializeBasket() from the shared
     * preferences. The test empties the in-memory list through Basket.getMyBagList() (edits made
     * through it are not saved), then runs that restore path. A bag opened after a product was added
     * on the product page reached from the bag (back to the same bag screen) shows the new line too.
     */
    @Test
    public void bagSurvivesARestartAndShowsLinesAddedWhileItWasOpen() throws Exception {
        TestHost.launchAndUpdate();
        addToBag("1001", "8");
        // Adding the same product and size twice merges into one line of quantity 2, as the first
        // assertRow below shows.
        addToBag("1001", "8");
        ActivityController<MyBagActivity> bag = Robolectric.buildActivity(MyBagActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // Clicking the line's image starts the product page for that product.
        row(bag.get(), 0).findViewById(R.id.imageDipslayMyBag).performClick();
        ProductDetailPageActivity page = Robolectric.buildActivity(ProductDetailPageActivity.class,
                shadowOf(bag.get()).getNextStartedActivity()).setup().get();
        // The bag is paused and stopped, as when the page covers it. restart, start and resume
        // then play the return to it, and the resumed bag must show the line added in between.
        bag.pause().stop();
        page.findViewById(R.id.pdp_add_to_bag_button).performClick();
        pickSize(page, "10");
        bag.restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertRow(bag.get(), 0, "CABLE KNIT JUMPER", "8", "£59.00", "2", "£118.00");
        assertRow(bag.get(), 1, "CABLE KNIT JUMPER", "10", "£59.00", "1", "");

        // assertNotSame shows the restored line is a new object read back from storage, not the
        // one still held in memory. Quantities after the restore sum 2 + 1 = 3.
        Product before = Basket.getProduct(0);
        Basket.getMyBagList().clear();
        Basket.initializeBasket();
        assertEquals(2, Basket.size());
        assertNotSame(before, Basket.getProduct(0));
        assertEquals("10", Basket.getProduct(1).getSize());
        assertEquals(3, Basket.getTotalProductQuantity());
    }

    /**
     * Returns the laid-out child, not a view from getView, so clicks reach the listeners the list
     * really shows. Subtracting the first visible position maps an adapter position to a child
     * index. A row that is not laid out gives null.
     */
    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View row(MyBagActivity bag, int position) {
        return row(bag.getListView(), position);
    }

    /**
     * The texts must come in the order of ids: name, size, now price, quantity and line total. An
     * empty string asserts an empty field, and fewer than five texts throws an index error.
     */
    private static void assertRow(MyBagActivity bag, int position, String... texts) {
        View row = row(bag, position);
        int[] ids = {R.id.nameOfProductMyBag, R.id.sizeMyBag, R.id.nowPriceMyBag, R.id.productQuantityMyBag,
                R.id.productPriceTotalMyBag};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(row, ids[i]));
        }
    }
}
