package com.prinolor.utils;

import android.app.Activity;
import android.content.Intent;

import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.screens.ShopRootCategoriesActivity;
import com.prinolor.screens.StoreLocatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How ArcadiaUrlUtilities and the home page helper read an in-app link into a screen and its extras; how Utils reads a stream. */
@RunWith(AppTestRunner.class)
public class ArcadiaUrlUtilitiesTest {

    /**
     * The calling activity; openShop() builds a fresh one for each test.
     */
    private Activity shop;

    /** Links come from the shop and home pages: the shop screen hands them over. */
    private void openShop() throws Exception {
        TestHost.launch();
        shop = Robolectric.buildActivity(ShopRootCategoriesActivity.class).setup().get();
    }

    @Test
    public void linkSegmentsBecomeExtras() throws Exception {
        openShop();
        // The category id is the last segment, the name the one after "category".
        Intent category = open("prinolor://shop/category/Knitwear/Sale/120");
        assertEquals("Knitwear", category.getStringExtra("categoryName"));
        assertEquals("120", category.getStringExtra("categoryId"));
        // The %20 in the search segment arrives in the phrase extra as a space.
        assertEquals("oxford shirt", open("prinolor://shop/search/oxford%20shirt").getStringExtra("phrase"));
        Intent store = open("prinolor://stores/S03");
        assertEquals(StoreLocatorActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("S03", store.getStringExtra("storeId"));
        // A stores link without an id still starts a screen, but carries no storeId extra.
        assertFalse(open("prinolor://stores").hasExtra("storeId"));
        // Everything after content/embed/x/ becomes the url extra, query string included, for http
        // and https alike.
        assertEquals("http://127.0.0.1/m/blog?a=b", open("prinolor://content/embed/x/http://127.0.0.1/m/blog?a=b").getStringExtra("url"));
        assertEquals("https://127.0.0.1/m/blog", open("prinolor://content/embed/x/https://127.0.0.1/m/blog").getStringExtra("url"));
        assertEquals("Gentlemen", open("prinolor://looks/Gentlemen").getStringExtra("gender"));
    }

    @Test
    public void linksThatOpenNothing() throws Exception {
        openShop();
        // Handled without a screen: a category named "none", other content, the magazine.
        assertTrue(ArcadiaUrlUtilities.startActivityFromUrl(shop, "prinolor://shop/category/none/999"));
        assertEquals("JWCategory not found. Update the database", ShadowToast.getTextOfLatestToast());
        assertTrue(ArcadiaUrlUtilities.startActivityFromUrl(shop, "prinolor://content/page"));
        assertTrue(ArcadiaUrlUtilities.startActivityFromUrl(shop, "prinolor://magazine"));
        // getNextStartedActivity consumes each intent, so null means none of the three handled
        // links started anything.
        assertNull(shadowOf(shop).getNextStartedActivity());
        // Not handled: web links and unknown places.
        assertFalse(ArcadiaUrlUtilities.startActivityFromUrl(shop, "https://www.brand.example/shop/category/x/1"));
        assertFalse(ArcadiaUrlUtilities.startActivityFromUrl(shop, "prinolor://unknown/1"));
        assertFalse(ArcadiaUrlUtilities.startActivityFromUrl(shop, "mailto:help@brand.example"));
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void homePageHelperOpensItsScreenOnlyForAKnownCategory() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        RAGlobalFunctions helper = new RAGlobalFunctions(home);
        // Category 999 is not known, so nothing starts; 120 is, and the helper then starts
        // MyBagActivity.
        helper.loadFromHomePageUrl("prinolor://shop/category/999");
        assertNull(shadowOf(home).getNextStartedActivity());
        helper.loadFromHomePageUrl("prinolor://shop/category/120");
        assertEquals(MyBagActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCharacterSplitBetweenReadChunksStaysWhole() {
        // Puts the two UTF-8 bytes of é at offsets 1023 and 1024, so a chunk boundary at 1024
        // bytes would fall between them.
        String text = "a".repeat(1023) + "\u00e9";
        assertEquals(text, Utils.convertStreamToString(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    private Intent open(String url) {
        assertTrue(url, ArcadiaUrlUtilities.startActivityFromUrl(shop, url));
        Intent started = shadowOf(shop).getNextStartedActivity();
        // Only /shop/ links have their target class checked here; linkSegmentsBecomeExtras checks
        // the store screen itself.
        if (url.contains("/shop/")) {
            assertEquals(CatalogueActivity.class.getName(), started.getComponent().getClassName());
        }
        return started;
    }
}
