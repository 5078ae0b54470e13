/*
 * Three Robolectric tests of checkout. The first runs a full checkout: the bag is uploaded, and a
 * finished-order result empties it. The second covers an empty bag and an out-of-stock reply from
 * the server. The third covers a closed checkout screen's timeout. sendResult calls the page's
 * JavaScript interface by reflection on a separate thread, as a WebView would, and waits for it.
 */
package com.prinolor.jobs;

import android.content.Intent;
import android.webkit.WebView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.model.Basket;
import com.prinolor.networking.NetworkingUtils;
import com.prinolor.screens.CheckoutActivity;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.prinolor.TestHost.addToBag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 checkout. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    @Test
    public void checkoutUploadsTheBagAndTheFinishedOrderEmptiesIt() throws Exception {
        // Three units: two of 2001 in M and one of 3001.
        TestHost.launchAndUpdate();
        addToBag("2001", "M");
        addToBag("2001", "M");
        addToBag("3001", "000");
        MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        bag.findViewById(R.id.checkoutMyBag).performClick();
        // The checkout screen starts only after asynchronous work, so the test waits for the
        // intent to be queued.
        TestHost.runUntil(() -> shadowOf(bag).peekNextStartedActivity() != null);
        Intent next = shadowOf(bag).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        // The server's checkout content reflects the uploaded bag: 3 units totalling 127.00 GBP.
        assertTrue(NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWCheckoutUrl(), "GET")
                .contains("3 items, total 127.00 GBP"));

        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, next).setup().get();
        WebView page = checkout.findViewById(R.id.checkoutWebView);
        assertEquals(PropertiesFetcher.getJWCheckoutUrl(), shadowOf(page).getLastLoadedUrl());
        // Each finished page runs the app's script, which reports through the interface whether it
        // is the finished-order page; the WebView calls the interface on a background thread.
        shadowOf(page).getWebViewClient().onPageFinished(page, PropertiesFetcher.getJWCheckoutUrl());
        shadowOf(getMainLooper()).idle();
        // The script goes through loadUrl, so its text shows up in the last loaded URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("window.CHECKOUT_HAS_FINNISHED.sendResult(result)"));
        Object checkoutHasFinished = shadowOf(page).getJavascriptInterface("CHECKOUT_HAS_FINNISHED");
        // "false" means not yet finished, so all 3 units stay in the bag.
        sendResult(checkoutHasFinished, "false");
        assertEquals(3, Basket.getTotalProductQuantity());

        // The user places the order: the server shows the finished-order page, and the script reports it.
        String placed = NetworkingUtils.readContentFromURL(TestHost.server().getBaseUrl() + "m/order-complete", "GET");
        // The page the server returns for a placed order carries this body id.
        assertTrue(placed.contains("<body id=\"cmd_orderokview\">"));
        sendResult(checkoutHasFinished, "true");
        assertEquals(0, Basket.size());
        // Loading the basket again still gives an empty bag, so the emptying lasts beyond the
        // in-memory copy.
        Basket.initializeBasket();
        assertEquals(0, Basket.size());
    }

    /** An empty bag's checkout does nothing; a unit the server reports out of stock shows the alert instead of the checkout. */
    @Test
    public void emptyBagDoesNothingAndAnOutOfStockReplyShowsTheAlert() throws Exception {
        TestHost.launchAndUpdate();
        // Clears any units left from the launch so the bag starts empty.
        Basket.deleteAllProductsFromMyBag();
        MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        bag.findViewById(R.id.checkoutMyBag).performClick();
        shadowOf(getMainLooper()).idle();
        // An empty bag shows no dialog and starts no screen.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(bag).getNextStartedActivity());

        // 1001 in size 14 is the unit the server reports out of stock.
        addToBag("1001", "14");
        bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        bag.findViewById(R.id.checkoutMyBag).performClick();
        // The lambda needs an effectively final variable, and bag is reassigned above.
        MyBagActivity shown = bag;
        TestHost.runUntil(() -> {
            // Each check applies pending fragment commits first, so a just-shown alert can be
            // found by its tag.
            shown.getFragmentManager().executePendingTransactions();
            return shown.getFragmentManager().findFragmentByTag("Out Of Stock Alert") != null;
        });
        assertNull(shadowOf(bag).getNextStartedActivity());
        // The unit stays in the bag after the alert.
        assertNotNull(Basket.getProduct(0));
    }

    /** The 30 second timeout of a checkout screen that was closed does not close the next one. */
    @Test
    public void aClosedCheckoutsTimeoutLeavesTheNextOneOpen() throws Exception {
        // Only launch is used here, so there is no update step and no bag is set up.
        TestHost.launch();
        ActivityController<CheckoutActivity> first = Robolectric.buildActivity(CheckoutActivity.class).setup();
        // The first screen runs for 10 s and is then destroyed. Its 30 s deadline falls 20 s into
        // the next screen's life.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        first.pause().stop().destroy();
        CheckoutActivity next = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // At 25 s the next screen is still open, though the first screen's deadline has already
        // passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(next.isFinishing());
        // Five more seconds reach the next screen's own 30 s, and it finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(next.isFinishing());
    }

    private static void sendResult(Object javascriptInterface, String result) throws Exception {
        // getMethod finds only public methods. setAccessible allows the call even if the
        // interface's class is not public.
        Method sendResult = javascriptInterface.getClass().getMethod("sendResult", String.class);
        sendResult.setAccessible(true);
        Thread webViewThread = new Thread(() -> {
            try {
                sendResult.invoke(javascriptInterface, result);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Join makes the test continue only after the call has returned on the other thread.
        webViewThread.start();
        webViewThread.join();
    }
}
