/*
 * Runs DatabaseController's search and category-count queries against the catalogue loaded by the
 * launch and update, and compares product ids in result order. Each test opens its own controller
 * once the update has finished, so every query sees the full catalogue.
 */
package com.prinolor.database;

import android.database.Cursor;

import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The catalogue queries the shop screens rest on, against the server's catalogue. */
@RunWith(AppTestRunner.class)
public class CatalogueQueriesTest {

    @Test
    public void searchTermWordsMatchInOrderIgnoringCaseAndEachProductOnce() throws Exception {
        TestHost.launchAndUpdate();
        DatabaseController db = new DatabaseController();
        db.open();
        // Spaces become wildcards: the words match in their order, with anything between them.
        assertEquals(Arrays.asList("1001", "1002", "1003"), ids(db.getProductsForSearchTerm("cable jumper")));
        // The same words reversed find nothing, which shows that word order matters.
        assertEquals(0, db.getProductsForSearchTerm("jumper cable").size());
        assertEquals(Arrays.asList("2001", "2002", "2003"), ids(db.getProductsForSearchTerm("OXFORD")));
        // The jumpers match by name and by their category Knitwear, and are listed once.
        assertEquals(Arrays.asList("1001", "1002", "1003", "2005"), ids(db.getProductsForSearchTerm("knit")));
    }

    @Test
    public void categoryCountsCoverEveryDescendantProductOnce() throws Exception {
        TestHost.launchAndUpdate();
        DatabaseController db = new DatabaseController();
        db.open();
        // Counts take the category's primary key, not its id, so each id is first looked up with
        // primaryKey. Category 115 has no products below it and yields 0, not an error.
        assertEquals(5, db.getCountForDecendentProductsForCategory(primaryKey(db, "100")));
        assertEquals(3, db.getCountForDecendentProductsForCategory(primaryKey(db, "120")));
        assertEquals(0, db.getCountForDecendentProductsForCategory(primaryKey(db, "115")));
    }

    private static int primaryKey(DatabaseController db, String categoryId) {
        Cursor cursor = db.getCategoryPKAndNameWithCategoryId(categoryId);
        // The cursor is read without a move call, so the lookup must return it already on its row.
        // Z_PK is the primary key column.
        int key = cursor.getInt(cursor.getColumnIndex("Z_PK"));
        cursor.close();
        return key;
    }

    /**
     * Reduces the products to their ids in the same order, so list equality checks both membership
     * and order.
     */
    private static List<String> ids(List<Product> products) {
        List<String> ids = new ArrayList<>();
        for (Product product : products) {
            ids.add(product.getProductID());
        }
        return ids;
    }
}
