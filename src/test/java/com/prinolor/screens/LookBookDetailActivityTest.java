/*
 * Builds the look detail screen from three catalogue ids, one of which, 0000, is not in the
 * updated database, and checks that the list keeps only the two known products. It then gives the
 * first product a size through its row's size picker and taps add-all, expecting the size-needed
 * toast and an empty bag, since the second product still has no size.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Basket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.prinolor.TestHost.pickSize;
import static com.prinolor.TestHost.row;
import static org.junit.Assert.assertEquals;

/** The products LookBookDetailActivity shows and its "add all to bag". */
@RunWith(AppTestRunner.class)
public class LookBookDetailActivityTest {

    @Test
    public void unknownProductsAreLeftOutAndAddAllAddsNoneWhileOneHasNoSize() throws Exception {
        // The products are looked up in the database that the update fills, so it must run before
        // the activity is built.
        TestHost.launchAndUpdate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookBookDetailActivity.class)
                .putStringArrayListExtra(LookBookDetailActivity.EXTRA_LOOK_PRODUCTS,
                        new ArrayList<>(Arrays.asList("2001", "0000", "2004")));
        LookBookDetailActivity look = Robolectric.buildActivity(LookBookDetailActivity.class, intent).setup().get();
        ListView products = look.getListView();
        // Three ids in, two rows out: the unknown id is dropped rather than shown as an empty row.
        assertEquals(2, products.getCount());

        row(products, 0).findViewById(R.id.chooseYourSizeLayout).performClick();
        // Picks S for row 0 only, leaving row 1 without a size.
        pickSize(look, "S");
        look.findViewById(R.id.button_looks_addAllToBag).performClick();
        assertEquals(look.getString(R.string.looks_all_products_need_size), ShadowToast.getTextOfLatestToast());
        // The shirt before the jumper without a size is not added alone.
        assertEquals(0, Basket.size());
    }
}
