package com.prinolor.jobs;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.LookBookActivity;
import com.prinolor.screens.LookBookDetailActivity;
import com.prinolor.screens.ProductDetailPageActivity;
import com.prinolor.screens.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.prinolor.TestHost.pickSize;
import static com.prinolor.TestHost.row;
import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 lookbook. */
@RunWith(AppTestRunner.class)
public class LookBookTest {

    @Test
    public void aGentlemensLookGoesIntoTheBagAndItsProductsCanBeSavedSharedAndOpened() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        WebView page = home.findViewById(R.id.homePageWebView);
        // The link goes straight to the web view client, as a tap on the page would send it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "prinolor://looks/Gentlemen");
        LookBookActivity looks = Robolectric.buildActivity(LookBookActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        String base = TestHost.server().getBaseUrl();
        ListView lookList = looks.getListView();
        // Gentlemen has two looks, and each item is an image URL built on the server's base URL.
        assertEquals(2, lookList.getCount());
        assertEquals(base + "images/looks/country-classics.jpg", lookList.getItemAtPosition(0));
        assertEquals(base + "images/looks/city-smart.jpg", lookList.getItemAtPosition(1));

        // The first look, country classics, lists shirt, jumper and scarf in that order.
        shadowOf(lookList).performItemClick(0);
        LookBookDetailActivity look = Robolectric.buildActivity(LookBookDetailActivity.class,
                shadowOf(looks).getNextStartedActivity()).setup().get();
        ListView products = look.getListView();
        assertEquals("Oxford Shirt", text(row(products, 0), R.id.textview_product_name));
        assertEquals("Lambswool Jumper", text(row(products, 1), R.id.textview_product_name));
        assertEquals("Wool Scarf", text(row(products, 2), R.id.textview_product_name));

        // No size yet: add to bag asks for one, then adds.
        row(products, 0).findViewById(R.id.button_looks_add_to_bag).performClick();
        // The add button opened the size picker; choosing M adds the shirt as the first bag entry,
        // shows the AddedToBag fragment and sets the badge to 1.
        pickSize(look, "M");
        assertEquals("2001", Basket.getProduct(0).getProductID());
        assertEquals("M", Basket.getProduct(0).getSize());
        assertNotNull(look.getFragmentManager().findFragmentByTag("AddedToBag"));
        assertEquals("1", text(look.getWindow().getDecorView(), R.id.mybagQuantity));

        View addAll = look.findViewById(R.id.button_looks_addAllToBag);
        // The jumper and scarf have no size yet, so add all refuses with a toast and adds nothing.
        addAll.performClick();
        assertEquals(look.getString(R.string.looks_all_products_need_size), ShadowToast.getTextOfLatestToast());
        row(products, 1).findViewById(R.id.chooseYourSizeLayout).performClick();
        pickSize(look, "L");
        row(products, 2).findViewById(R.id.chooseYourSizeLayout).performClick();
        pickSize(look, "000");
        // Every row now has a size; Basket.size() is 3, not 4, so the shirt already in the bag
        // does not take a second entry.
        addAll.performClick();
        assertEquals(look.getString(R.string.looks_all_products_added_bag), ShadowToast.getTextOfLatestToast());
        assertEquals(3, Basket.size());
        assertEquals("2004", Basket.getProduct(1).getProductID());
        assertEquals("000", Basket.getProduct(2).getSize());

        // Notebook, share, size guide and more info for the jumper.
        Product jumper = (Product) products.getItemAtPosition(1);
        // The notebook is removed from first so the add below always shows the added toast.
        Notebook.removeProductFromNotebook(jumper); // the notebook is kept from test to test
        row(products, 1).findViewById(R.id.add_to_list_button).performClick();
        assertTrue(Notebook.isProductInNotebook(jumper));
        assertEquals("Lambswool Jumper has been added to your notebook", ShadowToast.getTextOfLatestToast());

        row(products, 1).findViewById(R.id.shareProduct_button).performClick();
        // Share goes through a chooser; the send intent is inside its EXTRA_INTENT, and its text
        // ends with the name and the product page for product ID 2004.
        Intent share = shadowOf(look).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nLambswool Jumper\n" + base + "m/product/2004"));

        row(products, 1).findViewById(R.id.imageView_SizeGuide).performClick();
        Intent sizeGuide = shadowOf(look).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), sizeGuide.getComponent().getClassName());
        // The size guide opens in WebViewActivity at the server's size-guide path.
        assertEquals(base + "m/size-guide", sizeGuide.getStringExtra("url"));

        row(products, 1).findViewById(R.id.textview_more_info).performClick();
        Intent moreInfo = shadowOf(look).getNextStartedActivity();
        assertEquals(ProductDetailPageActivity.class.getName(), moreInfo.getComponent().getClassName());
        // More info passes the database primary key, not the product ID.
        assertEquals(jumper.getPrimaryKey(), moreInfo.getIntExtra(Product.EXTRA_PRODUCT_PRIMARY_KEY, -1));
    }
}
