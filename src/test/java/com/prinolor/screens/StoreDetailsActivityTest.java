/*
 * Tests the store details screen with Store objects parsed by Gson straight from the test server's
 * stores feed. open passes one store in the store extra, and tap clicks a view, checks the action
 * of the activity it started and returns that activity's data URI. The first test checks the text
 * lines, the dial and map links, and that the map view is hidden with a toast when the map service
 * is missing. The second checks the image gallery, its row of dots and the placeholder.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** StoreDetailsActivity: the store's lines, dial and map links, the missing map, images or placeholder. */
@RunWith(AppTestRunner.class)
public class StoreDetailsActivityTest {

    /** The stores of the server's Stores.json: Covent Garden, Oxford, Cambridge, Bath, Edinburgh. */
    private static Store[] stores() throws Exception {
        TestHost.launch();
        try (InputStreamReader in = new InputStreamReader(
                new URL(TestHost.server().getBaseUrl() + "feed/Stores.json").openStream(), "UTF-8")) {
            // Parses the feed straight into an array in file order, so index 0 is Covent Garden, 3
            // is Bath and 4 is Edinburgh.
            return new Gson().fromJson(in, Store[].class);
        }
    }

    private static StoreDetailsActivity open(Store store) {
        // putExtra takes the Store itself, so Store must be Serializable or Parcelable; the
        // activity reads it back under the key store.
        return Robolectric.buildActivity(StoreDetailsActivity.class,
                new Intent().putExtra("store", store)).setup().get();
    }

    /** The URI of the activity the view's tap starts. */
    private static String tap(StoreDetailsActivity page, int id, String action) {
        page.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is checked against its
        // own start.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(action, started.getAction());
        return started.getDataString();
    }

    @Test
    public void showsTheStoreWithDialAndMapLinksAndHidesTheMissingMap() throws Exception {
        StoreDetailsActivity page = open(stores()[0]);
        assertEquals("Prinolor Covent Garden", text(page, R.id.storeNameStoreDetail));
        assertEquals("14 King Street\nLondon\nWC2E 8HN", text(page, R.id.addressStoreDetail));
        assertEquals("Mon-Sat 9:00-18:00\nSun 11:00-17:00", text(page, R.id.openingHoursStoreDetail));
        assertEquals("coventgarden@prinolor.example", text(page, R.id.emailStoreDetail));

        // The dial URI keeps the number's spaces as stored.
        assertEquals("tel:020 7946 0001", tap(page, R.id.phoneStoreDetail, Intent.ACTION_DIAL));
        // Both map links are built from the store's latitude and longitude; the directions link
        // puts them in daddr as the destination.
        assertEquals("http://maps.google.com/maps?q=51.5117,-0.1240",
                tap(page, R.id.showInMapStoreDetail, Intent.ACTION_VIEW));
        assertEquals("http://maps.google.com/maps?f=d&daddr=51.5117,-0.1240",
                tap(page, R.id.getDirectionsStoreDetail, Intent.ACTION_VIEW));

        // With no map service the map view is hidden rather than left blank, and the reason is
        // shown as a toast.
        assertEquals(View.GONE, page.findViewById(R.id.mapStoreDetail).getVisibility());
        assertEquals("Google Play services has been disabled or is missing on this device.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesShowWithOneDotEachOrThePlaceholder() throws Exception {
        Store[] stores = stores();
        StoreDetailsActivity page = open(stores[0]);
        Gallery gallery = page.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(TestHost.server().getBaseUrl() + "images/stores/covent-garden-1.jpg", gallery.getAdapter().getItem(0));
        // One dot per image, so the dot count follows the gallery's count.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.image_count)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.imageView_storesPlaceholder).getVisibility());

        // Bath's second image name is empty: no image and no dot for it.
        assertEquals(1, ((LinearLayout) open(stores[3]).findViewById(R.id.image_count)).getChildCount());

        // A list holding one empty name counts as no images: the placeholder shows and no dots are
        // made.
        stores[4].setStoreImageURLs(new ArrayList<>(Arrays.asList("")));
        page = open(stores[4]);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageView_storesPlaceholder).getVisibility());
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.image_count)).getChildCount());
    }
}
