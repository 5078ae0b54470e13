package com.prinolor.jobs;

import android.Manifest;
import android.app.Application;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.ProductDetailPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22 analytics. In dry run, Google Analytics 8.4 reports every hit it would have sent to the
 * Android log (tag GAv4, "Dry run enabled. Would have sent hit: ..." with the hit's fields); its
 * deprecated Logger gets no hits.
 */
@RunWith(AppTestRunner.class)
public class AnalyticsTest {

    @Test
    public void aSearchAndAProductViewAreSentAsHits() throws Exception {
        startDryRun();
        HomeActivity home = TestHost.launchAndUpdate();
        WebView page = home.findViewById(R.id.homePageWebView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "prinolor://shop/search/knit");
        CatalogueActivity results = Robolectric.buildActivity(CatalogueActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = results.findViewById(R.id.catalogueGridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        Robolectric.buildActivity(ProductDetailPageActivity.class, shadowOf(results).getNextStartedActivity()).setup();

        String search = hit("ea=Shop.Searching");
        assertTrue(search, search.contains("Parameters:=knit,"));
        assertTrue(search, search.contains("ec=JWAndroidApp Commerce,"));
        assertTrue(search, search.contains("tid=UA-00000000-1,"));
        String view = hit("ea=Shop.ProductViewed");
        assertTrue(view, view.contains("ProductId:=1001,"));
        assertTrue(view, view.contains("el=Product Viewed,"));
    }

    /** Lets Google Analytics run, without sending anything. */
    public static void startDryRun() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(app).setDryRun(true);
    }

    /** Waits for Google Analytics to report the hit with this field and returns its text. */
    public static String hit(String field) throws InterruptedException {
        String[] found = new String[1];
        TestHost.runUntil(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Dry run enabled. Would have sent hit") && item.msg.contains(field + ",")) {
                    found[0] = item.msg;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
