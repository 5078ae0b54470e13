/*
 * Tests the store locator's place search from a fixed device location. open launches and updates
 * the app, builds the activity, keeps its store list and place list in fields and waits for the
 * first store list. A search either replaces the store list, offers a list of places to pick from,
 * or leaves both lists hidden, and the tests tell these apart by comparing adapter objects and by
 * isShown. breakGeocoder rewrites the stored config so that later searches fail, and the check-in
 * tests use it too.
 */
package com.prinolor.screens;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.jobs.DeviceLocation;
import com.prinolor.model.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static com.prinolor.jobs.StoreLocatorTest.storeNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** StoreLocatorActivity's place search: one place, several to pick from, none, blank, failed. */
@RunWith(AppTestRunner.class)
public class StoreLocatorActivityTest {

    /**
     * Set by open, which each test calls first.
     */
    private StoreLocatorActivity locator;
    private ListView stores;
    private ListView places;

    private void open() throws Exception {
        TestHost.launchAndUpdate();
        DeviceLocation.set(55.95, -3.19);
        locator = Robolectric.buildActivity(StoreLocatorActivity.class).setup().get();
        stores = locator.getListView();
        places = locator.findViewById(R.id.searchListCheckInStore);
        TestHost.runUntil(() -> stores.getAdapter() != null);
    }

    /** Types the phrase into the focused search field and presses the keyboard's search key. */
    private void search(String phrase) {
        EditText field = locator.findViewById(R.id.editTextCheckInStore);
        // Focus is set both on the view and as the activity's current focus, so code that reads
        // the activity's focused view finds this field.
        field.requestFocus();
        shadowOf(locator).setCurrentFocus(field);
        field.setText(phrase);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Points the app's geocoder at a web page, whose answer is not the geocoder's JSON. */
    static void breakGeocoder() throws Exception {
        Path config = RuntimeEnvironment.getApplication().getFileStreamPath("JWConfig.json").toPath();
        // The whole file is read, every occurrence of the geocoder path is swapped and the text is
        // written back; only searches started after this see the change.
        Files.writeString(config, Files.readString(config).replace("geocode/json", "m/terms"));
    }

    @Test
    public void onePlaceListsItsStoresAndSeveralAreOfferedFirst() throws Exception {
        open();
        ListAdapter before = stores.getAdapter();
        search("Cambridge");
        // Cambridge resolves to one place, so the store list is replaced straight away by one
        // sorted from there, Cambridge first.
        TestHost.runUntil(() -> stores.getAdapter() != before && stores.isShown());
        assertEquals(Arrays.asList("Prinolor Cambridge", "Prinolor Covent Garden", "Prinolor Oxford",
                "Prinolor Bath", "Prinolor Edinburgh"), storeNames(stores.getAdapter()));

        ListAdapter nearCambridge = stores.getAdapter();
        search("newport");
        // newport has more than one match, so the place list shows and the store list stays hidden
        // until a place is picked.
        TestHost.runUntil(() -> places.isShown());
        assertFalse(stores.isShown());
        assertEquals("Newport, Wales, UK", places.getAdapter().getItem(0));
        assertEquals("Newport, Isle of Wight, UK", places.getAdapter().getItem(1));
        // Picking the first place, Newport in Wales, searches from it and swaps the lists back.
        places.performItemClick(places.getChildAt(0), 0, 0);
        TestHost.runUntil(() -> stores.getAdapter() != nearCambridge && stores.isShown());
        assertFalse(places.isShown());
        Store nearest = (Store) stores.getAdapter().getItem(0);
        assertEquals("Prinolor Bath", nearest.getStoreName());
        // The distance is in metres; dividing by 1000 gives kilometres, and the delta of 5 accepts
        // anything from 45 to 55 km.
        assertEquals("km from Newport, Wales", 50, nearest.getDistanceFromSearch() / 1000, 5);

        // The whole name reaches the geocoder, "&" and all: one place, its stores at once.
        ListAdapter nearNewport = stores.getAdapter();
        search("Bath & North East Somerset");
        TestHost.runUntil(() -> stores.getAdapter() != nearNewport && stores.isShown());
        assertEquals("Prinolor Bath", storeNames(stores.getAdapter()).get(0));
    }

    @Test
    public void noPlaceFoundOrABlankSearchShowsNothing() throws Exception {
        open();
        ListAdapter nearDevice = stores.getAdapter();
        search("Atlantis");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the search, as nothing else changes when no
        // place is found.
        TestHost.runUntil(() -> !progress.isShowing());
        assertFalse(stores.isShown() || places.isShown());
        // assertSame: the adapter object built for the device location is kept, not rebuilt.
        assertSame(nearDevice, stores.getAdapter());

        search("   ");
        // Idling runs anything the blank search posted; the latest dialog is still the earlier
        // one, so a phrase of spaces counts as empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no search started", progress, ShadowDialog.getLatestDialog());
        assertFalse(places.isShown());

        // A failed search shows nothing either.
        breakGeocoder();
        search("Oxford");
        Dialog failed = ShadowDialog.getLatestDialog();
        // Same wait as when no place is found: the dialog closes and both lists stay hidden.
        TestHost.runUntil(() -> !failed.isShowing());
        assertFalse(stores.isShown() || places.isShown());
    }
}
