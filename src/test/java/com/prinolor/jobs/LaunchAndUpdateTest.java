/*
 * Robolectric tests of the first launch and the content update. Launching through TestHost must
 * land on HomeActivity with the bundled files and database in place, and an update run through
 * HomeActivity must fill the database from the test server. The tests share state through the
 * application's files directory, database paths and default shared preferences, so each one starts
 * with TestHost.launch or launchAndUpdate before it reads or changes them. The last test calls the
 * private setDBLastUpdateTimestamp by reflection and checks the time it records.
 */
package com.prinolor.jobs;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.contentupdaters.DatabaseUpdater;
import com.prinolor.contentupdaters.ProductsUpdater;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.networking.JWClient;
import com.prinolor.screens.HomeActivity;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J2 content update. */
@RunWith(AppTestRunner.class)
public class LaunchAndUpdateTest {

    @Test
    public void launchCopiesTheBundledFilesAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // TestHost.launch returns the intent it started, and its component must name HomeActivity;
        // the file checks that follow rely on launch having already copied the assets.
        assertEquals(HomeActivity.class.getName(), TestHost.launch().getComponent().getClassName());
        for (String name : new String[]{"app.properties", "JWSettingsMenu.json", "home.html", "shop.html",
                "DejaVuSans.ttf", "DejaVuSans-Bold.ttf"}) {
            assertTrue(name, new File(app.getFilesDir(), name).exists());
        }
        // The bundled database is copied under the name PropertiesFetcher gives it, not under the
        // name of its asset.
        assertTrue(app.getDatabasePath(PropertiesFetcher.PROP_DATABASE_NAME).exists());
        // A barcode lookup address set in app.properties takes the barcode.
        Files.write(new File(app.getFilesDir(), "app.properties").toPath(),
                "barcodeLookupRequestFormat=http://127.0.0.1/scan?code={barcode}\n".getBytes(), StandardOpenOption.APPEND);
        // The appended line is written after launch, so this shows the getter picks up the new
        // format and puts the argument where {barcode} stands, giving code=5012345.
        assertEquals("http://127.0.0.1/scan?code=5012345", PropertiesFetcher.getBarcodeLookupRequestFormat("5012345"));

        // A controller that names the database copies the bundled one when there is no file yet.
        app.getDatabasePath(PropertiesFetcher.PROP_DATABASE_NAME).delete();
        // The file was just deleted, so open must copy the bundled database again; a non-null
        // category list shows the copy has its tables.
        DatabaseController named = new DatabaseController(PropertiesFetcher.PROP_DATABASE_NAME);
        named.open();
        assertNotNull(named.getAllCategories());
        named.close();
    }

    @Test
    public void contentUpdateFillsTheDatabaseFromTheServer() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        // A full bar shows the update ran to the end before launchAndUpdate returned.
        assertEquals(100, ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress());
        DatabaseController db = new DatabaseController();
        db.open();
        Product scarf = db.getFullProductByProductID("3001");
        assertEquals("Wool Scarf", scarf.getName());
        // Category 120 must hold exactly the three products the server sends for it.
        assertEquals(3, db.getProductsForCategoryId("120").size());
        assertTrue(new File(home.getFilesDir(), "Stores.json").exists());
        // Once the update ends, the home web view loads the configured home page.
        assertEquals(PropertiesFetcher.getHomepagePath(), shadowOf((WebView) home.findViewById(R.id.homePageWebView)).getLastLoadedUrl());
    }

    /** An update that fails (on the half-built database a cut-off one left) leaves nothing queued; the next one fills the database once. */
    @Test
    public void failedUpdateIsDroppedAndTheNextOneRunsAlone() throws Exception {
        Intent intent = TestHost.launch();
        // A table created by hand in the working database stands in for what a cut-off update
        // leaves, so the first run below fails part-way.
        SQLiteDatabase leftOver = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("jackwillsnew.sqlite"), null);
        leftOver.execSQL("CREATE TABLE COLORS (PK INTEGER)");
        leftOver.close();
        // Each run builds a fresh HomeActivity, which starts an update, and waits until the
        // progress layout hides; that happens whether the update failed or succeeded.
        for (int run = 0; run < 2; run++) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            TestHost.runUntil(() -> home.findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);
        }
        DatabaseController db = new DatabaseController();
        db.open();
        assertEquals("Wool Scarf", db.getFullProductByProductID("3001").getName());
        // Two female looks, not four, shows the second update filled the tables once and the
        // failed one queued nothing that ran again.
        assertEquals(2, db.getAvailableLooksForGender("F").size());
        // A batch that cannot be saved whole is reported, so the update fails instead of swapping it in empty.
        ProductsUpdater updater = new ProductsUpdater(null);
        // A null entry in Skues makes the batch impossible to save whole, so the method must
        // return false.
        assertFalse(db.saveProductToDatabase(JWClient.parseProductsArray("[{\"ProductId\":\"9\",\"Skues\":[null]}]"), updater));
        // A look whose Options is null fails the same way.
        assertFalse(db.saveLooksToDatabase(JWClient.parseLooksArray("[{\"LookTitle\":\"New\",\"Options\":null}]"), updater));
    }

    /** The update time is the database's date and time, or now when it has none, kept to the millisecond. */
    @Test
    public void databaseUpdaterRecordsTheDatabaseDateOrNow() throws Exception {
        TestHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        // The method is private, so reflection is the only way to call it from here.
        Method record = DatabaseUpdater.class.getDeclaredMethod("setDBLastUpdateTimestamp");
        record.setAccessible(true);
        long before = System.currentTimeMillis();
        record.invoke(new DatabaseUpdater(app, null));
        // ZTSSTORE has no date yet, so the recorded time must be no earlier than before.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("lastUpdateTimestampMillis", 0) >= before);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(PropertiesFetcher.PROP_DATABASE_NAME).getPath(), null, 0);
        // Once a row holds a date string, that date becomes the recorded time.
        db.execSQL("INSERT INTO ZTSSTORE (ZDATABASEID) VALUES ('2014-07-22T15:04:30')");
        db.close();
        record.invoke(new DatabaseUpdater(app, null));
        // GregorianCalendar months start at 0, so 6 is July; the expected value is 15:04:30 on
        // that day in the default time zone, to the millisecond.
        assertEquals(new GregorianCalendar(2014, 6, 22, 15, 4, 30).getTimeInMillis(),
                PreferenceManager.getDefaultSharedPreferences(app).getLong("lastUpdateTimestampMillis", 0));
    }
}
