/*
 * Checks the look book list against the database filled by launchAndUpdate. The first test
 * rewrites the DISPLAY_ORDER columns with SQL before the activity is opened, so it proves the
 * screen orders by those columns. The second opens the screen for two gender strings and expects
 * the same two ladies' looks. The open helper builds the activity with the gender extra, and each
 * item of the list is an image URL on the test server.
 */
package com.prinolor.screens;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Which looks LookBookActivity lists, in which order, and what a look passes on. */
@RunWith(AppTestRunner.class)
public class LookBookActivityTest {

    /**
     * Used both for the database path and as the context of each intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void looksAndTheirProductsFollowTheirDisplayOrder() throws Exception {
        TestHost.launchAndUpdate();
        // Turn the served order round: City Smart first, Country Classics' products backwards.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(PropertiesFetcher.PROP_DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // For looks of gender G an order n becomes 3 - n, so orders 1 and 2 swap places.
        db.execSQL("UPDATE LOOKBOOK SET DISPLAY_ORDER = 3 - DISPLAY_ORDER WHERE GENDER = ?", new Object[]{"G"});
        // 4 - n turns orders 1, 2, 3 into 3, 2, 1, reversing the three products of that look.
        db.execSQL("UPDATE LOOKBOOKOPTIONS SET DISPLAY_ORDER = 4 - DISPLAY_ORDER WHERE PARENT_LOOK_TITLE = ?",
                new Object[]{"Country Classics"});
        db.close();

        LookBookActivity looks = open("Gentlemen");
        ListView list = looks.getListView();
        // Items are the looks' full image URLs: the server's base URL plus the image path.
        assertEquals(TestHost.server().getBaseUrl() + "images/looks/city-smart.jpg", list.getItemAtPosition(0));
        // Position 1 is Country Classics once the two looks have swapped, and its products come
        // out as the reverse of their served order.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("3001", "2004", "2001"), shadowOf(looks).getNextStartedActivity()
                .getStringArrayListExtra(LookBookDetailActivity.EXTRA_LOOK_PRODUCTS));
    }

    @Test
    public void everyGenderButGentlemenListsTheLadiesLooks() throws Exception {
        TestHost.launchAndUpdate();
        // Only the exact string Gentlemen picks the men's looks; the lower-case spelling falls
        // back to the ladies' looks like any other value.
        for (String gender : new String[]{"Ladies", "gentlemen"}) {
            ListView list = open(gender).getListView();
            assertEquals(2, list.getCount());
            assertEquals(TestHost.server().getBaseUrl() + "images/looks/autumn-layers.jpg", list.getItemAtPosition(0));
            assertEquals(TestHost.server().getBaseUrl() + "images/looks/weekend-dresses.jpg", list.getItemAtPosition(1));
        }
    }

    private LookBookActivity open(String gender) {
        Intent intent = new Intent(app, LookBookActivity.class).putExtra(LookBookActivity.EXTRA_PARAM_GENDER, gender);
        return Robolectric.buildActivity(LookBookActivity.class, intent).setup().get();
    }
}
