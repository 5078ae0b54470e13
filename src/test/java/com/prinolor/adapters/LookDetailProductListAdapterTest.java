/*
 * Drives the actions on a look screen's product rows. The screen is built from product ids passed
 * in its intent, after the app has launched and finished its content update, so the catalogue
 * holds those ids. A size picked from a row's own size control only labels the row. The row's add
 * button then puts the sized product in the bag without asking again, and repeats raise one line's
 * quantity. The notebook button saves a product once and reports a second save with a different
 * toast.
 */
package com.prinolor.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.LookBookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.prinolor.TestHost.pickSize;
import static com.prinolor.TestHost.row;
import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The actions of a look's product row. */
@RunWith(AppTestRunner.class)
public class LookDetailProductListAdapterTest {

    @Test
    public void choosingASizeAddsNothingAndAProductWithASizeGoesStraightIn() throws Exception {
        LookBookDetailActivity look = openLookOf("2001");
        ListView products = look.getListView();
        // The size dialog opened here is the one pickSize finds by its tag.
        row(products, 0).findViewById(R.id.chooseYourSizeLayout).performClick();
        pickSize(look, "L");
        assertEquals(0, Basket.size());
        // row() builds a new view from the adapter on each call, so the row is fetched again to
        // see the size the pick stored, not the state before it.
        View row = row(products, 0);
        assertEquals("L", text(row, R.id.chooseYourSizeTextView));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.chooseYourSizeImageView).getVisibility());

        // With a size already chosen, neither click opens the size dialog. The second click raises
        // the single line's quantity to 2 instead of adding a second line, and the header badge
        // shows those 2 units.
        row.findViewById(R.id.button_looks_add_to_bag).performClick();
        row.findViewById(R.id.button_looks_add_to_bag).performClick();
        look.getFragmentManager().executePendingTransactions();
        assertNull(look.getFragmentManager().findFragmentByTag("Sizes Fragment Dialog"));
        assertEquals(1, Basket.size());
        assertEquals(2, Basket.getProduct(0).getQuantity());
        assertEquals("2", text(look.getWindow().getDecorView(), R.id.mybagQuantity));
    }

    @Test
    public void savingAProductTwiceSaysItIsAlreadyInTheNotebook() throws Exception {
        LookBookDetailActivity look = openLookOf("3001");
        ListView products = look.getListView();
        // Removing product 3001 first makes the first click below a fresh save, so the
        // added-to-notebook toast can be expected whatever earlier tests saved.
        Notebook.removeProductFromNotebook((Product) products.getItemAtPosition(0)); // kept from test to test
        row(products, 0).findViewById(R.id.add_to_list_button).performClick();
        assertEquals("Wool Scarf has been added to your notebook", ShadowToast.getTextOfLatestToast());
        row(products, 0).findViewById(R.id.add_to_list_button).performClick();
        assertEquals(look.getString(R.string.notebook__already_message), ShadowToast.getTextOfLatestToast());
        // Counting product 3001 in the notebook shows the second click added no duplicate entry.
        assertEquals(1, Notebook.getNotebookList().stream().filter(p -> "3001".equals(p.getProductID())).count());
    }

    /**
     * Launches and updates the app first, so the database holds the catalogue, then passes the ids
     * in order as the look's product list extra. Row 0 is the first id.
     */
    private static LookBookDetailActivity openLookOf(String... productIds) throws Exception {
        TestHost.launchAndUpdate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookBookDetailActivity.class)
                .putStringArrayListExtra(LookBookDetailActivity.EXTRA_LOOK_PRODUCTS, new ArrayList<>(Arrays.asList(productIds)));
        return Robolectric.buildActivity(LookBookDetailActivity.class, intent).setup().get();
    }
}
