/*
 * Robolectric tests of the notebook. The first test saves products from the search list, the
 * product page, a look and the bag, then checks the notebook screen, the home page's notebook link
 * and the list that SharedPreferenceHelper stored. The second fills the static Notebook directly,
 * deletes one product from the catalogue, and checks the missing-product message, delete in edit
 * mode and remove all, each after a confirmation dialog. The main looper is idled after each
 * screen is set up or changed, so that posted list work finishes before rows are read. The tall
 * screen qualifier lets more rows be laid out at once.
 */
package com.prinolor.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.LookBookDetailActivity;
import com.prinolor.screens.MyAppActivity;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.screens.NotebookActivity;
import com.prinolor.screens.ProductDetailPageActivity;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.prinolor.jobs.BagTest.row;
import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 notebook. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1500dp")
public class NotebookTest {

    @Test
    public void productsSavedFromTheListThePageTheBagAndALookShowInTheNotebook() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();

        // The search extras are strings: isForSearch "true" and category "0" with the phrase
        // Oxford.
        Intent search = new Intent(home, CatalogueActivity.class).putExtra("isForSearch", "true")
                .putExtra("phrase", "Oxford").putExtra(CatalogueActivity.CATEGORY_PRIMARY_KEY, "0");
        CatalogueActivity list = Robolectric.buildActivity(CatalogueActivity.class, search).setup().get();
        // The search opens as a grid; the list button switches to the rows whose buttons are
        // tapped below.
        list.findViewById(R.id.productListButton).performClick();
        shadowOf(getMainLooper()).idle();
        // The first Oxford shirt is saved from its row, and the second is opened and saved from
        // its product page.
        row(list.getListView(), 0).findViewById(R.id.plp_add_to_notebook).performClick();
        row(list.getListView(), 1).findViewById(R.id.layout_productContainer).performClick();
        ProductDetailPageActivity page = Robolectric.buildActivity(ProductDetailPageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.pdp_add_to_notebook_button).performClick();

        Intent lookIntent = new Intent(home, LookBookDetailActivity.class).putStringArrayListExtra(
                LookBookDetailActivity.EXTRA_LOOK_PRODUCTS, new ArrayList<>(Arrays.asList("2001", "2004", "3001")));
        LookBookDetailActivity look = Robolectric.buildActivity(LookBookDetailActivity.class, lookIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        row(look.getListView(), 1).findViewById(R.id.add_to_list_button).performClick();

        DatabaseController db = new DatabaseController();
        db.open();
        Product scarf = db.getFullProductByProductID("3001");
        db.close();
        // The scarf is given a size before it goes into the bag, then is moved from the bag to the
        // notebook.
        scarf.setSize("000");
        Basket.addProductToMyBag(scarf);
        MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        row(bag.getListView(), 0).findViewById(R.id.mybag_item_move_to_list).performClick();

        MyAppActivity myApp = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        myApp.findViewById(R.id.myListImageButton).performClick();
        NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class,
                shadowOf(myApp).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView rows = notebook.getListView();
        // Rows appear in the order saved, with upper-case names and prices in pounds; the two
        // shirts are different products with the same name.
        String[][] expected = {{"OXFORD SHIRT", "£49.00"}, {"OXFORD SHIRT", "£49.00"},
                {"LAMBSWOOL JUMPER", "£69.00"}, {"WOOL SCARF", "£29.00"}};
        assertEquals(expected.length, rows.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(rows, i), R.id.nameOfProductNotebook));
            assertEquals(expected[i][1], text(row(rows, i), R.id.nowPriceNotebook));
        }
        row(rows, 1).findViewById(R.id.productLayoutForRowInNotebook).performClick();
        Intent opened = shadowOf(notebook).getNextStartedActivity();
        assertEquals(ProductDetailPageActivity.class.getName(), opened.getComponent().getClassName());
        // The second row opens the same primary key that the product page was opened with.
        assertEquals(page.getIntent().getExtras().get(Product.EXTRA_PRODUCT_PRIMARY_KEY),
                opened.getExtras().get(Product.EXTRA_PRODUCT_PRIMARY_KEY));

        // The home page's notebook link opens the same screen.
        WebView homePage = home.findViewById(R.id.homePageWebView);
        // The link is handled by the app, so the client returns true and starts the notebook
        // screen.
        assertTrue(shadowOf(homePage).getWebViewClient().shouldOverrideUrlLoading(homePage, "prinolor://notebook"));
        assertEquals(NotebookActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A restart: a new process's Notebook loads its list on first use with
        // SharedPreferenceHelper.getNotebook(). Products read in full (with their colours) are kept too.
        ArrayList<Product> restored = SharedPreferenceHelper.getNotebook();
        // The stored list keeps every product saved above, in the order saved: two shirts, jumper
        // and scarf.
        String[] ids = {"2001", "2002", "2004", "3001"};
        assertEquals(ids.length, restored.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], restored.get(i).getProductID());
        }
    }

    /** A product gone from the catalogue shows its message; edit mode deletes after asking; remove all asks and empties. */
    @Test
    public void missingProductEditModeDeleteAndRemoveAll() throws Exception {
        TestHost.launchAndUpdate();
        DatabaseController db = new DatabaseController();
        db.open();
        // The Tea Dress, 1004, sits between two products that stay in the catalogue.
        for (String id : new String[]{"2001", "1004", "3001"}) {
            Notebook.addProductToNotebook(db.getFullProductByProductID(id));
        }
        db.close();
        // A later catalogue no longer has the Tea Dress.
        try (SQLiteDatabase catalogue = SQLiteDatabase.openDatabase(BaseApplication.instance.getDatabasePath(
                PropertiesFetcher.PROP_DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Only the catalogue row is deleted; the notebook still holds the product.
            catalogue.execSQL("DELETE FROM ZLCPRODUCT WHERE PRODUCT_ID = ?", new Object[]{"1004"});
        }

        NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView rows = notebook.getListView();
        // The shirt is still in the catalogue and shows no message, while the Tea Dress shows one
        // and opens nothing when tapped.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.notebook_row_message).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.notebook_row_message).getVisibility());
        row(rows, 1).findViewById(R.id.productLayoutForRowInNotebook).performClick();
        assertNull(shadowOf(notebook).getNextStartedActivity());

        notebook.findViewById(R.id.editButtonNotebook).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.deleteItemLayoutNotebook).getVisibility());
        // No keeps the first row and yes deletes it, so the shirt is gone after both.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            row(rows, 0).findViewById(R.id.deleteItemLayoutNotebook).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(notebook.getString(R.string.delete_product), shadowOf(ask).getMessage());
            ask.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(2, rows.getCount());
        assertEquals("TEA DRESS", text(row(rows, 0), R.id.nameOfProductNotebook));
        // Each row keeps its own product's availability after the one above is deleted.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.notebook_row_message).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.notebook_row_message).getVisibility());
        assertEquals(2, Notebook.getNotebookList().size());

        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            notebook.findViewById(R.id.removeAllButtonNotebook).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(notebook.getString(R.string.delete_all_products), shadowOf(ask).getMessage());
            ask.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            // No leaves both products and yes empties the list.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 0 : 2, Notebook.getNotebookList().size());
        }
        assertEquals(View.VISIBLE, notebook.findViewById(R.id.textViewNoItems).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
        // The stored list is emptied as well, so a restart brings nothing back.
        assertTrue(SharedPreferenceHelper.getNotebook().isEmpty());
        notebook.findViewById(R.id.doneButtonNotebook).performClick();
        // Done leaves edit mode, a flag held in BaseApplication rather than in the screen.
        assertFalse(BaseApplication.getInEditModeNotebook());
    }
}
