/*
 * Drives the store locator end to end: after the app is launched and updated, a fixed device
 * location is set, the locator activity is built, and the test waits until the list has an
 * adapter. It then checks the order of the store names and the upper-cased first row. Clicking the
 * second row starts the details activity, which is built from the captured intent to check the
 * store it shows. The static storeNames helper is shared with the screen tests that check store
 * order.
 */
package com.prinolor.jobs;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Store;
import com.prinolor.screens.StoreDetailsActivity;
import com.prinolor.screens.StoreLocatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13 store locator: the stores nearest the device, and a store's page. */
@RunWith(AppTestRunner.class)
public class StoreLocatorTest {

    @Test
    public void storesNearestTheDeviceComeFirstAndOpenTheirPage() throws Exception {
        TestHost.launchAndUpdate();
        DeviceLocation.set(51.75, -1.26);
        StoreLocatorActivity locator = Robolectric.buildActivity(StoreLocatorActivity.class).setup().get();
        ListView stores = locator.getListView();
        // The adapter is set only once the stores have been loaded, so it is polled until then
        // rather than read straight after setup.
        TestHost.runUntil(() -> stores.getAdapter() != null);

        assertEquals(Arrays.asList("Prinolor Oxford", "Prinolor Covent Garden", "Prinolor Bath",
                "Prinolor Cambridge", "Prinolor Edinburgh"), storeNames(stores.getAdapter()));
        // The row's name view shows the name upper-cased, unlike the adapter's item, which keeps
        // the stored case.
        assertEquals("PRINOLOR OXFORD", ((TextView) stores.getChildAt(0)
                .findViewById(R.id.nameStoreLocatorTV)).getText().toString());

        // Position 1 is the second row, Covent Garden in the order just asserted; the intent it
        // starts is then replayed into a real StoreDetailsActivity.
        stores.performItemClick(stores.getChildAt(1), 1, 1);
        StoreDetailsActivity page = Robolectric.buildActivity(StoreDetailsActivity.class,
                shadowOf(locator).getNextStartedActivity()).setup().get();
        assertEquals("Prinolor Covent Garden",
                ((TextView) page.findViewById(R.id.storeNameStoreDetail)).getText().toString());
    }

    /** The names of the rows of a list of stores, top first. */
    public static List<String> storeNames(ListAdapter adapter) {
        // Reads the adapter's items rather than the row views, so rows not yet laid out are
        // counted too; every item must be a Store or the cast throws.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Store) adapter.getItem(i)).getStoreName());
        }
        return names;
    }
}
