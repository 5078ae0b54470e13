package com.prinolor.jobs;

import android.app.Application;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.screens.HomeActivity;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J2 content update. */
@RunWith(AppTestRunner.class)
public class LaunchAndUpdateTest {

    @Test
    public void launchCopiesTheBundledFilesAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(HomeActivity.class.getName(), TestHost.launch().getComponent().getClassName());
        for (String name : new String[]{"app.properties", "JWSettingsMenu.json", "home.html", "shop.html",
                "DejaVuSans.ttf", "DejaVuSans-Bold.ttf"}) {
            assertTrue(name, new File(app.getFilesDir(), name).exists());
        }
        assertTrue(app.getDatabasePath(PropertiesFetcher.PROP_DATABASE_NAME).exists());
        // A barcode lookup address set in app.properties takes the barcode.
        Files.write(new File(app.getFilesDir(), "app.properties").toPath(),
                "barcodeLookupRequestFormat=http://127.0.0.1/scan?code={barcode}\n".getBytes(), StandardOpenOption.APPEND);
        assertEquals("http://127.0.0.1/scan?code=5012345", PropertiesFetcher.getBarcodeLookupRequestFormat("5012345"));
    }

    @Test
    public void contentUpdateFillsTheDatabaseFromTheServer() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        assertEquals(100, ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress());
        DatabaseController db = new DatabaseController();
        db.open();
        Product scarf = db.getFullProductByProductID("3001");
        assertEquals("Wool Scarf", scarf.getName());
        assertEquals(3, db.getProductsForCategoryId("120").size());
        assertTrue(new File(home.getFilesDir(), "Stores.json").exists());
        assertEquals(PropertiesFetcher.getHomepagePath(), shadowOf((WebView) home.findViewById(R.id.homePageWebView)).getLastLoadedUrl());
    }
}
