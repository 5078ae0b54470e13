package com.prinolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.database.DatabaseController;
import com.prinolor.database.DatabaseHelper;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.HomeActivity;
import com.prinolor.utils.FileUtilities;
import com.prinolor.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the tests: one shop server on a free port, the app started as Android starts
 * it, and the main looper run while the app's background tasks finish.
 */
public final class TestHost {

    private static ShopServer server;

    private TestHost() {
    }

    public static synchronized ShopServer server() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        return server;
    }

    /**
     * Starts the app from its launcher activity, pointed at the test server: its config goes into
     * the files folder, which the app reads before the bundled one, and this version counts as
     * started before, so that Home's update keeps that config. Returns the intent that opens Home.
     */
    public static Intent launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = new URL(server().getBaseUrl() + "feed/JWConfig.json").openStream();
             FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "JWConfig.json"))) {
            FileUtilities.copyFile(in, out);
        }
        Utils.saveCurrentAppVersionToCache(app);
        // Robolectric keeps the app's classes, and their static fields, from test to test, while
        // each test has a new data folder: as in a new process, the database path is this test's,
        // the notebook is loaded again on first use and no list is in edit mode.
        new DatabaseHelper(app, null);
        Field notebookList = Notebook.class.getDeclaredField("notebookList");
        notebookList.setAccessible(true);
        notebookList.set(null, null);
        BaseApplication.setInEditMode(false);
        BaseApplication.setInEditModeNotebook(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Launches the app and opens Home, running until its content update has finished. */
    public static HomeActivity launchAndUpdate() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        runUntil(() -> home.findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);
        return home;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after 20 seconds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Puts a catalogue product into the bag in the given size, as the product page does. */
    public static void addToBag(String productId, String size) {
        DatabaseController db = new DatabaseController();
        db.open();
        Product product = db.getFullProductByProductID(productId);
        db.close();
        product.setSize(size);
        Basket.addProductToMyBag(product);
    }

    /** The view a list's adapter gives for a row. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a size in the size dialog the screen has opened. */
    public static void pickSize(Activity activity, String size) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Sizes Fragment Dialog");
        ListView sizes = ((AlertDialog) dialog.getDialog()).getListView();
        for (int i = 0; i < sizes.getCount(); i++) {
            if (size.equals(sizes.getItemAtPosition(i))) {
                shadowOf(sizes).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
    }
}
