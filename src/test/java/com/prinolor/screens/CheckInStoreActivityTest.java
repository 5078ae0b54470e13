/*
 * Tests the check-in screen, which uses the same search field and place list ids as the store
 * locator. The open helper launches and updates the app, sets a device location, looks up the
 * database primary key of product 1004 and starts the activity with it as the id extra, plus size
 * and name, then waits for the first store list. search types a phrase and sends the search action
 * straight to the field. The teaDress field carries that key from open into the SKU test.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.jobs.DeviceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.prinolor.jobs.StoreLocatorTest.storeNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** CheckInStoreActivity: one place found, none found, a failed search, and the SKU of the chosen size. */
@RunWith(AppTestRunner.class)
public class CheckInStoreActivityTest {

    /**
     * Set by open: the primary key as text, the form both the id extra and getSkuNumber take.
     */
    private String teaDress;

    private CheckInStoreActivity open() throws Exception {
        TestHost.launchAndUpdate();
        DeviceLocation.set(55.95, -3.19);
        DatabaseController db = new DatabaseController();
        db.open();
        // The activity is passed the row's primary key, not the catalogue id 1004, so it is read
        // from the local database that the update filled.
        teaDress = String.valueOf(db.getFullProductByProductID("1004").getPrimaryKey());
        db.close();
        CheckInStoreActivity checkIn = Robolectric.buildActivity(CheckInStoreActivity.class,
                new Intent().putExtra("id", teaDress).putExtra("size", "10").putExtra("productName", "Tea Dress"))
                .setup().get();
        // The first adapter, for the device's location, arrives later; returning before it would
        // leave the tests comparing against null.
        TestHost.runUntil(() -> checkIn.getListView().getAdapter() != null);
        return checkIn;
    }

    private static void search(CheckInStoreActivity checkIn, String phrase) {
        EditText field = checkIn.findViewById(R.id.editTextCheckInStore);
        field.setText(phrase);
        // Calling onEditorAction with IME_ACTION_SEARCH invokes the field's editor-action listener
        // as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void onePlaceListsItsStoresAtOnceAndNoPlaceOrAFailedSearchShowsTheNoResultsToast() throws Exception {
        CheckInStoreActivity checkIn = open();
        ListView stores = checkIn.getListView();
        ListAdapter nearDevice = stores.getAdapter();
        search(checkIn, "Oxford");
        // A new adapter object marks a finished search, and isShown waits for the list to be made
        // visible again.
        TestHost.runUntil(() -> stores.getAdapter() != nearDevice && stores.isShown());
        assertEquals(Arrays.asList("Prinolor Oxford", "Prinolor Covent Garden", "Prinolor Bath",
                "Prinolor Cambridge", "Prinolor Edinburgh"), storeNames(stores.getAdapter()));

        ListAdapter nearOxford = stores.getAdapter();
        search(checkIn, "Bath & North East Somerset");
        TestHost.runUntil(() -> stores.getAdapter() != nearOxford && stores.isShown());
        // A name with & still resolves to one place, so the list is replaced at once with Bath
        // first.
        assertEquals("Prinolor Bath", storeNames(stores.getAdapter()).get(0));

        // No place found takes away the rows of the places offered before.
        ListView places = checkIn.findViewById(R.id.searchListCheckInStore);
        search(checkIn, "newport");
        // newport matches several places, so the place list gets an adapter; the next search then
        // checks that finding nothing clears it.
        TestHost.runUntil(() -> places.getAdapter() != null);
        search(checkIn, "Atlantis");
        TestHost.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No results found. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(places.getAdapter());

        // So does a failed search, with the same message.
        StoreLocatorActivityTest.breakGeocoder();
        search(checkIn, "Oxford");
        // Two toasts in all, the earlier no-results one and this one, so waiting on the count
        // tells the new toast apart from the old.
        TestHost.runUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No results found. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skuIsTheCodeOfTheChosenSize() throws Exception {
        CheckInStoreActivity checkIn = open();
        // The SKU is looked up by product key and size name; a size the product lacks gives an
        // empty string rather than null.
        assertEquals("5060000100402", checkIn.getSkuNumber(teaDress, "10"));
        assertEquals("", checkIn.getSkuNumber(teaDress, "XL"));
    }
}
