/*
 * One Robolectric test of the check-in-store screen for a product size. It places the device at a
 * fixed point through DeviceLocation and looks up the product's primary key through
 * DatabaseController. It then checks the store list near the device, searches a place, picks a
 * suggestion, and checks the list that replaces it against that place. Store names are read with
 * StoreLocatorTest.storeNames.
 */
package com.prinolor.jobs;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Store;
import com.prinolor.screens.CheckInStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.prinolor.TestHost.text;
import static com.prinolor.jobs.StoreLocatorTest.storeNames;
import static org.junit.Assert.assertEquals;

/** J20 check in store: stores near the device, then near a place picked from a search, for one product size. */
@RunWith(AppTestRunner.class)
public class CheckInStoreTest {

    /**
     * The expected store order and place suggestion depend on the stores and place results the
     * launch provides.
     */
    @Test
    public void storesNearTheDeviceThenNearThePickedPlace() throws Exception {
        TestHost.launchAndUpdate();
        // The location is set before the screen starts, so its first lookup sees this fix.
        DeviceLocation.set(55.95, -3.19);
        DatabaseController db = new DatabaseController();
        db.open();
        // The id extra is the primary key as a string, not the product ID "1004".
        String teaDress = String.valueOf(db.getFullProductByProductID("1004").getPrimaryKey());
        db.close();
        CheckInStoreActivity checkIn = Robolectric.buildActivity(CheckInStoreActivity.class,
                new Intent().putExtra("id", teaDress).putExtra("size", "10").putExtra("productName", "Tea Dress"))
                .setup().get();
        assertEquals("Tea Dress", text(checkIn, R.id.productNameCheckInStore));
        assertEquals("Size: 10", text(checkIn, R.id.sizeCheckInStore));
        ListView stores = checkIn.getListView();
        // The store adapter is set later, not during setup, so the test waits for it.
        TestHost.runUntil(() -> stores.getAdapter() != null);
        assertEquals(Arrays.asList("Prinolor Edinburgh", "Prinolor Cambridge", "Prinolor Oxford",
                "Prinolor Bath", "Prinolor Covent Garden"), storeNames(stores.getAdapter()));

        ((EditText) checkIn.findViewById(R.id.editTextCheckInStore)).setText("newport");
        ((EditText) checkIn.findViewById(R.id.editTextCheckInStore)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching fills a separate suggestions list, which also gets its adapter later.
        ListView places = checkIn.findViewById(R.id.searchListCheckInStore);
        TestHost.runUntil(() -> places.getAdapter() != null);
        // Suggestion 1 is used, not 0, so the pick is by position in the list.
        assertEquals("Newport, Isle of Wight, UK", places.getAdapter().getItem(1));
        // This reference lets the wait below tell the first adapter from the one that replaces it.
        ListAdapter nearDevice = stores.getAdapter();
        places.performItemClick(places.getChildAt(1), 1, 1);
        TestHost.runUntil(() -> stores.getAdapter() != nearDevice && stores.isShown());
        Store nearest = (Store) stores.getAdapter().getItem(0);
        assertEquals("Prinolor Bath", nearest.getStoreName());
        // Distance is in metres, so dividing by 1000 gives km, and anything within 5 of 107
        // passes.
        assertEquals("km from Newport, Isle of Wight", 107, nearest.getDistanceFromSearch() / 1000, 5);
    }
}
