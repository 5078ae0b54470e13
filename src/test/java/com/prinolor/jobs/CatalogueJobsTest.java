/*
 * Robolectric tests that walk the catalogue screens, each starting from TestHost.launchAndUpdate
 * and then building every next activity from the intent the previous screen started. Each step
 * pops that intent with getNextStartedActivity and checks the views, intent extras and adapter
 * contents against the products and categories the launch loads. The helpers search, openRefine
 * and pickFromDialog drive a screen to its next state, while productIds and texts read what a
 * screen shows. Many steps idle the main looper first, so that posted work runs before the
 * assertions: clicks, dialog results, layout of list rows, and drawer animation.
 */
package com.prinolor.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.Product;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.screens.GalleryActivity;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.LookBookActivity;
import com.prinolor.screens.MyAppActivity;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.screens.NotebookActivity;
import com.prinolor.screens.ProductDetailPageActivity;
import com.prinolor.screens.ScannerActivity;
import com.prinolor.screens.ShopRootCategoriesActivity;
import com.prinolor.screens.StoreLocatorActivity;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.screens.settings.HelpAndInfoActivity;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.prinolor.TestHost.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue jobs J3 to J8, each run from the screen the user starts on. */
@RunWith(AppTestRunner.class)
public class CatalogueJobsTest {

    /** J3: every link on the downloaded home page, handed to Home's WebViewClient, opens its screen. */
    @Test
    public void homePageLinksOpenTheirScreens() throws Exception {
        // The update step leaves home.html in the app's files directory, which is read below to
        // collect the links the page holds.
        HomeActivity home = TestHost.launchAndUpdate();
        WebView webView = home.findViewById(R.id.homePageWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        List<String> links = new ArrayList<>();
        // Captures each double-quoted href value in page order, so links.get(i) lines up with row
        // i of the expected table.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(
                new String(Files.readAllBytes(new File(home.getFilesDir(), "home.html").toPath()), "UTF-8"));
        while (href.find()) {
            links.add(href.group(1));
        }
        // Expected URLs are built from the test server's base URL rather than written out.
        String base = TestHost.server().getBaseUrl();
        // Each row holds the screen class, the extra to check, and its value. A null key checks
        // only the component. The product row compares with equals, so its extra must be the
        // Integer 3, not the String "3".
        Object[][] expected = {
                {CatalogueActivity.class, "categoryId", "120"},
                {CatalogueActivity.class, "categoryId", "210"},
                {ProductDetailPageActivity.class, "productPrimaryKey", 3},  // 1004, the fourth product saved
                {CatalogueActivity.class, "phrase", "knit"},
                {CatalogueActivity.class, "categoryName", "Shop"},
                {LookBookActivity.class, "gender", "Ladies"},
                {LookBookActivity.class, "gender", "Gentlemen"},
                {ScannerActivity.class, null, null},
                {NotebookActivity.class, null, null},
                {HelpAndInfoActivity.class, null, null},
                {StoreLocatorActivity.class, null, null},
                {WebViewActivity.class, "url", base + "m/blog"},
        };
        // The page holds one link more than the table has rows. That last one is the external
        // link, checked on its own below.
        assertEquals(expected.length + 1, links.size());
        for (int i = 0; i < expected.length; i++) {
            // True means Home's client handles the link itself instead of letting the WebView load
            // it; the link is the failure message.
            assertTrue(links.get(i), client.shouldOverrideUrlLoading(webView, links.get(i)));
            // Popping the intent here means each pass sees only the screen its own link started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(links.get(i), ((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
            if (expected[i][1] != null) {
                assertEquals(links.get(i), expected[i][2], started.getExtras().get((String) expected[i][1]));
            }
        }

        // A product link with an id the shop does not hold opens nothing and says so.
        assertTrue(client.shouldOverrideUrlLoading(webView, "prinolor://shop/product/9999"));
        // The loop popped every earlier intent, so null here shows this link started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Product not found!", ShadowToast.getTextOfLatestToast());

        // The external link asks first: No opens nothing, Yes opens the browser.
        String external = links.get(expected.length);
        // No comes first. On the second pass, the null check before Yes also proves that pressing
        // No started nothing.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, external));
            assertNull(shadowOf(home).getNextStartedActivity());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Idling lets the dialog's click handler, which is posted to the looper, run before
            // the next check.
            shadowOf(getMainLooper()).idle();
        }
        // After both rounds, the only queued intent is the one Yes started.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "m/story", browser.getDataString());
        // A second intent would mean a dialog opened more than one screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** J4: each drawer item opens its screen and closes the drawer; Rate falls back to the web link. */
    @Test
    public void mainMenuItemsOpenTheirScreens() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The Rate item is expected to try this market link first.
        String market = "market://details?id=" + home.getPackageName();
        // This web link is expected only when no app resolves the market link.
        String web = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        // Rate appears twice: the first pass expects the market link, the second the web link
        // after the resolution change below. Home expects no intent.
        Object[][] items = {
                {R.id.shopMenuItem, ShopRootCategoriesActivity.class}, {R.id.scanMenuItem, ScannerActivity.class},
                {R.id.my_bag, MyBagActivity.class}, {R.id.myapp_menuItem, MyAppActivity.class},
                {R.id.storeLocatorMenuItem, StoreLocatorActivity.class}, {R.id.my_app_help, HelpAndInfoActivity.class},
                {R.id.homeMenuItem, null}, {R.id.my_app_rate, market}, {R.id.my_app_rate, web}};
        for (Object[] item : items) {
            // Every pass reopens the drawer from the header button, since the previous item closed
            // it.
            home.findViewById(R.id.header_view_main_menu_button).performClick();
            // The drawer opens by animation, so it is run to rest before isDrawerOpen is read.
            settle(drawer);
            assertTrue(home.getMainMenuView().isDrawerOpen());
            // Compared by reference. This works only because the row holds the very same web
            // string object.
            if (item[1] == web) {
                // No app takes the market link: the web link opens in the browser.
                shadowOf(home.getApplication()).checkActivities(true);
                shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
            }
            // Tapping a menu item should both start its screen and close the drawer.
            home.findViewById((Integer) item[0]).performClick();
            settle(drawer);
            assertFalse(home.getMainMenuView().isDrawerOpen());
            Intent started = shadowOf(home).getNextStartedActivity();
            // A null row is Home chosen while already on Home.
            if (item[1] == null) {
                assertNull("Home from Home opens nothing", started);
            } else if (item[1] instanceof Class) {
                assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            } else {
                // Rate rows hold a URI string, compared with the started intent's data.
                assertEquals(item[1], started.getDataString());
            }
        }
    }

    /** J5: the shop page is shown; searches from its field and the catalogue's list the matching products. */
    @Test
    public void shopSearchListsMatchingProducts() throws Exception {
        TestHost.launchAndUpdate();
        // The shop screen is built directly, with no intent, as the drawer's Shop item opens it.
        ShopRootCategoriesActivity shop = Robolectric.buildActivity(ShopRootCategoriesActivity.class).setup().get();
        // The shop page is a web page whose address comes from PropertiesFetcher.
        assertEquals(PropertiesFetcher.getShoppagePath(), shadowOf((WebView) shop.findViewById(R.id.webView_shop)).getLastLoadedUrl());

        // By name, and by category name (the Jumpers category holds the Knitted Crew Neck).
        CatalogueActivity results = search(shop, "jumper");
        // IDs come back in the grid adapter's order, so the order is checked as well as the
        // members.
        assertEquals(Arrays.asList("1001", "1002", "1003", "2004", "2005"), productIds(results));
        assertEquals(View.VISIBLE, results.findViewById(R.id.catalogueGridView).getVisibility());
        // By colour, from the catalogue's own field.
        results = search(results, "sky blue");
        assertEquals(Arrays.asList("1005", "2002"), productIds(results));
        assertEquals(View.GONE, results.findViewById(R.id.noResultsTextView).getVisibility());
        results = search(results, "velvet cape");
        // With no match the grid adapter is empty and the no-results text replaces it.
        assertEquals(0, productIds(results).size());
        assertEquals(View.VISIBLE, results.findViewById(R.id.noResultsTextView).getVisibility());
    }

    /** J6: a category lists its children with counts; a child lists its products; list and grid switch. */
    @Test
    public void browseCategoriesDownToProducts() throws Exception {
        TestHost.launchAndUpdate();
        ShopRootCategoriesActivity shop = Robolectric.buildActivity(ShopRootCategoriesActivity.class).setup().get();
        WebView webView = shop.findViewById(R.id.webView_shop);
        // A category link on the shop page is handled by its WebViewClient, which starts a
        // catalogue for that category.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "prinolor://shop/category/Women/100"));
        CatalogueActivity women = Robolectric.buildActivity(CatalogueActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView categories = women.getListView();
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Dresses and Knitwear; Coats, between them, has no products and is left out.
        assertEquals(2, categories.getAdapter().getCount());
        // Position 1 is Knitwear because the empty Coats category is dropped, leaving Dresses at
        // 0.
        View knitwearRow = categories.getAdapter().getView(1, null, categories);
        assertEquals("Knitwear", ((TextView) knitwearRow.findViewById(R.id.catalogueCellName)).getText().toString());
        assertEquals("3", ((TextView) knitwearRow.findViewById(R.id.catalogueCellCount)).getText().toString());
        // Row 0, Dresses, counts two products.
        assertEquals("2", ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.catalogueCellCount)).getText().toString());

        // The row comes from getView and is not attached to the list. The click therefore reaches
        // only a listener set on the row view itself, not a ListView item listener.
        knitwearRow.performClick();
        CatalogueActivity knitwear = Robolectric.buildActivity(CatalogueActivity.class, shadowOf(women).getNextStartedActivity()).setup().get();
        GridView grid = knitwear.findViewById(R.id.catalogueGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("1001", "1002", "1003"), productIds(knitwear));
        // The list button swaps the grid for the list view without changing the three products.
        knitwear.findViewById(R.id.productListButton).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, knitwear.getListView().getVisibility());
        assertEquals(3, knitwear.getListView().getAdapter().getCount());
        knitwear.findViewById(R.id.productGridButton).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, knitwear.getListView().getVisibility());
    }

    /** J7: the refine panel offers the list's sizes, colours, prices and sorts; apply filters and sorts; clear-all resets. */
    @Test
    public void refineFiltersAndSortsTheList() throws Exception {
        TestHost.launchAndUpdate();
        // Knitwear, as the home page's link opens it (here with an empty primary key as well):
        // 1001 Navy 59, 1002 Cream 59, 1003 Forest Green 45.
        CatalogueActivity knitwear = Robolectric.buildActivity(CatalogueActivity.class, new Intent()
                .putExtra("categoryId", "120").putExtra(CatalogueActivity.CATEGORY_PRIMARY_KEY, "")).setup().get();
        // The refine panel is loaded behind a loading dialog, so openRefine waits for it to close.
        openRefine(knitwear);
        // Each section's button opens its panel before that panel's rows are read.
        knitwear.findViewById(R.id.refineSizesButtonLayout).performClick();
        assertEquals("8 10 12 14", texts(knitwear.findViewById(R.id.filtersListViewSizes)));
        knitwear.findViewById(R.id.refinePricesButtonLayout).performClick();
        // The price bounds are the lowest and highest prices in the list: 45 from 1003 and 59 from
        // 1001 and 1002.
        assertEquals("From: £ 45", text(knitwear, R.id.filtersMinPriceRefine));
        assertEquals("To: £ 59", text(knitwear, R.id.filtersMaxPriceRefine));
        knitwear.findViewById(R.id.refineSortByButtonLayout).performClick();
        ListView sorts = knitwear.findViewById(R.id.filtersListViewSortBy);
        assertEquals("Price: Low To High Price: High To Low Alphabetical: A to Z Alphabetical: Z to A", texts(sorts));
        // Row 0 is Price: Low To High. getChildAt works because texts() idled the looper to lay
        // the rows out.
        sorts.getChildAt(0).performClick();
        knitwear.findViewById(R.id.refineColoursButtonLayout).performClick();
        GridView colours = knitwear.findViewById(R.id.filtersColoursGrid);
        // The colour grid needs a layout pass before it has child views to count or click.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, colours.getChildCount());
        colours.getChildAt(0).performClick();  // Navy
        colours.getChildAt(2).performClick();  // Forest Green
        // Choosing Navy and Forest Green leaves 1001 and 1003, and the count updates before apply.
        assertEquals("2 results", text(knitwear, R.id.numberOfItems));
        knitwear.findViewById(R.id.applySort).performClick();
        assertEquals(View.GONE, knitwear.findViewById(R.id.filtersView).getVisibility());
        // Low to high puts 1003 at 45 ahead of 1001 at 59. 1002, Cream, is filtered out.
        assertEquals(Arrays.asList("1003", "1001"), productIds(knitwear));

        openRefine(knitwear);
        // Clear-all sets the selection labels back to their defaults, and apply then restores the
        // unfiltered default order.
        knitwear.findViewById(R.id.clearAll).performClick();
        assertEquals("All colours", text(knitwear, R.id.refineColoursSelection));
        assertEquals("Default order", text(knitwear, R.id.refineSortBySelection));
        knitwear.findViewById(R.id.applySort).performClick();
        assertEquals(Arrays.asList("1001", "1002", "1003"), productIds(knitwear));
    }

    /** J7 on a search from the home page's link: apply with nothing chosen and clear-all run as for a typed search. */
    @Test
    public void refineWorksOnASearchFromTheHomePageLink() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        WebView webView = home.findViewById(R.id.homePageWebView);
        // Unlike J3, the return value is not checked. Only the started intent is used.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "prinolor://shop/search/knit");
        CatalogueActivity results = Robolectric.buildActivity(CatalogueActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        openRefine(results);
        // Apply with no choices made still closes the panel.
        results.findViewById(R.id.applySort).performClick();
        assertEquals(View.GONE, results.findViewById(R.id.filtersView).getVisibility());
        // Filters that leave one product, then filters that leave nothing, bring back the search's products.
        List<String> found = productIds(results);
        GridView grid = results.findViewById(R.id.catalogueGridView);
        // applyFilterChanges is called directly, first with just the grid's first product, then
        // with an empty list. The grid should return to all the search's products.
        results.applyFilterChanges(new ArrayList<>(Arrays.asList((Product) grid.getAdapter().getItem(0))));
        results.applyFilterChanges(new ArrayList<>());
        assertEquals(Arrays.asList("1001", "1002", "1003", "2005"), found);
        assertEquals(found, productIds(results));
        openRefine(results);
        results.findViewById(R.id.clearAll).performClick();
        assertEquals("All colours", text(results, R.id.refineColoursSelection));
    }

    /** J8: the product page shows the product; gallery, size, bag, colour, share, size guide and delivery work. */
    @Test
    public void productPageShowsAndActsOnTheProduct() throws Exception {
        TestHost.launchAndUpdate();
        // Unlike J7, only the category id is passed here, with no primary key extra.
        CatalogueActivity knitwear = Robolectric.buildActivity(CatalogueActivity.class,
                new Intent().putExtra("categoryId", "120")).setup().get();
        GridView grid = knitwear.findViewById(R.id.catalogueGridView);
        // The grid needs a layout pass before getChildAt(0) returns a cell to click.
        shadowOf(getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        ActivityController<ProductDetailPageActivity> controller = Robolectric.buildActivity(
                ProductDetailPageActivity.class, shadowOf(knitwear).getNextStartedActivity()).setup().windowFocusChanged(true);
        ProductDetailPageActivity pdp = controller.get();
        TextView was = pdp.findViewById(R.id.productWasPricePDP);
        assertEquals("Cable Knit Jumper", text(pdp, R.id.productTitlePDP));
        assertEquals("£59.00", text(pdp, R.id.productNowPricePDP));
        // The was-price stays hidden while the shown product is not reduced.
        assertEquals(View.GONE, was.getVisibility());
        // Three children, matching the three items the gallery's adapter holds further down.
        assertEquals(3, ((ViewGroup) pdp.findViewById(R.id.image_count)).getChildCount());

        // A long press on the image shown opens the full-screen gallery on it.
        Gallery gallery = pdp.findViewById(R.id.gallery);
        // A long press is simulated by touching down, letting a second pass on the looper (longer
        // than the platform long-press timeout), then touching up with an event time a second
        // later.
        long now = SystemClock.uptimeMillis();
        // The touch is at the gallery's horizontal centre, 10 pixels down, so it lands on the
        // image being shown.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gallery.getWidth() / 2f, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, gallery.getWidth() / 2f, 10, 0));
        Intent galleryIntent = shadowOf(pdp).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        // -1 is the fallback, so getting 0 shows the extra was set to the first image.
        assertEquals(0, galleryIntent.getIntExtra("selectedImageIndex", -1));
        GalleryActivity fullScreen = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        assertEquals(3, ((ViewGroup) fullScreen.findViewById(R.id.image_countWholeView)).getChildCount());

        // The size picker sets the size; add to bag puts the jumper in that size into the bag.
        pdp.findViewById(R.id.chooseYourSizePDPLayout).performClick();
        // Index 1 in the sizes list 8, 10, 12, 14 is "10", which the label then shows.
        pickFromDialog(pdp, "Sizes Fragment Dialog", 1);
        assertEquals("10", text(pdp, R.id.chooseYourSizePDP));
        pdp.findViewById(R.id.pdp_add_to_bag_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Bag entry 0 should be 1001, the jumper shown, in the size just picked.
        assertEquals("1001 10", Basket.getProduct(0).getProductID() + " " + Basket.getProduct(0).getSize());
        assertNotNull(pdp.getFragmentManager().findFragmentByTag("AddedToBag"));
        assertEquals("1", text(pdp, R.id.mybagQuantity));

        // Another product's page opened meanwhile leaves this page's images and colours its own.
        DatabaseController db = new DatabaseController();
        db.open();
        // Product pages are opened by primary key, so the scarf's key is looked up from its
        // product ID.
        int scarf = db.getFullProductByProductID("3001").getPrimaryKey();
        db.close();
        // The second page is only set up. The check that follows reads the first page's own
        // gallery adapter.
        Robolectric.buildActivity(ProductDetailPageActivity.class, Product.getIntentForProductDetailPage(pdp, scarf)).setup();
        assertEquals(3, gallery.getAdapter().getCount());

        // The third colour swatch shows the reduced Forest Green jumper, its size not yet chosen.
        GridView swatches = pdp.findViewById(R.id.colours_container);
        assertEquals(3, swatches.getAdapter().getCount());
        // Position and id are both 2, the third swatch, Forest Green (1003).
        swatches.performItemClick(swatches.getChildAt(2), 2, 2);
        assertEquals("£45.00", text(pdp, R.id.productNowPricePDP));
        assertEquals(View.VISIBLE, was.getVisibility());
        assertEquals("£59.00", was.getText().toString());
        // The was-price is drawn struck through, which is tested by the paint flag bit.
        assertTrue((was.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Changing colour clears the size picked for the earlier colour.
        assertEquals("Choose size", text(pdp, R.id.chooseYourSizePDP));

        String base = TestHost.server().getBaseUrl();
        pdp.findViewById(R.id.pdp_shareProduct_button).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(pdp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with a blank line, the product name and the page URL of 1003, the
        // colour now shown.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nCable Knit Jumper\n" + base + "m/product/1003"));
        pdp.findViewById(R.id.buttonSizeGuide).performClick();
        assertEquals(base + "m/size-guide", shadowOf(pdp).getNextStartedActivity().getStringExtra("url"));
        pdp.findViewById(R.id.pdp_delivery_and_returns).performClick();
        Intent delivery = shadowOf(pdp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), delivery.getComponent().getClassName());
        assertEquals(base + "m/delivery-returns", delivery.getStringExtra("url"));

        // Back, then a one-size product goes straight into the bag.
        pdp.onBackPressed();
        controller.pause().stop().destroy();
        ProductDetailPageActivity scarfPage = Robolectric.buildActivity(ProductDetailPageActivity.class,
                Product.getIntentForProductDetailPage(pdp, scarf)).setup().get();
        scarfPage.findViewById(R.id.pdp_add_to_bag_button).performClick();
        // Entry 1 is the scarf in size "000", added with no size picker. Entry 0 still holds the
        // jumper.
        assertEquals("3001 000", Basket.getProduct(1).getProductID() + " " + Basket.getProduct(1).getSize());
    }

    /**
     * Used after a click that shows a DialogFragment. An unknown tag gives a null picker and fails
     * with a NullPointerException.
     */
    private static void pickFromDialog(Activity activity, String tag, int index) {
        // Applies the pending fragment commit so the picker can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Clicks a row of the fragment's AlertDialog list, then idles so its listener runs.
        shadowOf((AlertDialog) picker.getDialog()).clickOnItem(index);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Assumes the refine click shows a dialog. Otherwise the latest dialog could be an older one
     * and the wait would end at once.
     */
    private static void openRefine(CatalogueActivity catalogue) throws Exception {
        catalogue.findViewById(R.id.refineButtonLayout).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The wait lasts until the loading dialog is no longer showing, so the filters view is
        // filled before it is checked.
        TestHost.runUntil(() -> !loading.isShowing());
        assertEquals(View.VISIBLE, catalogue.findViewById(R.id.filtersView).getVisibility());
    }

    /** The texts of a list's rows, as laid out on screen. */
    private static String texts(ViewGroup list) {
        // Rows exist as child views only after layout, so only rows laid out on screen are read.
        shadowOf(getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads the first child TextView of each row and joins the texts with single spaces:
            // "8 10 12 14" for four rows.
            texts.append(i == 0 ? "" : " ").append(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText());
        }
        return texts.toString();
    }

    /**
     * The activity must have the catalogue search field. The search action is expected to start a
     * new catalogue, which is built and returned.
     */
    private static CatalogueActivity search(Activity from, String phrase) {
        EditText field = from.findViewById(R.id.catalogue_search_edittext);
        field.setText(phrase);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Robolectric.buildActivity(CatalogueActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static List<String> productIds(CatalogueActivity catalogue) {
        // Reads the grid's adapter even when the list view is showing, so results don't depend on
        // which view is visible.
        ListAdapter grid = ((GridView) catalogue.findViewById(R.id.catalogueGridView)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((Product) grid.getItem(i)).getProductID());
        }
        return ids;
    }

    /** Runs the drawer's scroller until it has settled. */
    private static void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms each, 1.6 s in all. Each computeScroll steps the drawer's settling
        // scroll, which nothing else drives.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
