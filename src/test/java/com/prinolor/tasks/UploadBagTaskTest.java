package com.prinolor.tasks;

import android.app.Activity;

import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.adapters.MyBagAdapter;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.Basket;
import com.prinolor.networking.NetworkingUtils;
import com.prinolor.utils.PropertiesFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.prinolor.TestHost.addToBag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload of the bag to the server basket and its outcome. */
@RunWith(AppTestRunner.class)
public class UploadBagTaskTest {

    private String[] outcome;

    @Test
    public void uploadReplacesTheServerBasketAndReportsAnOutOfStockUnit() throws Exception {
        TestHost.launchAndUpdate();
        Activity bag = Robolectric.buildActivity(Activity.class).setup().get();
        // Something left in the server basket from an earlier visit.
        NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWUpdateBasketUrl(), "POST",
                "form=addtobasket&size=9200401&depref=MENS&catref=220&ajax=true");

        Basket.deleteAllProductsFromMyBag();
        addToBag("2001", "M");
        addToBag("2001", "M");
        addToBag("3001", "000");
        upload(bag);
        assertEquals("success", outcome[0]);
        assertEquals("", outcome[1]);
        assertTrue(serverBasket(), serverBasket().contains("3 items, total 127.00 GBP"));

        // Jumper 1001 in size 14 has no stock: the other units are still added, the upload reports it.
        addToBag("1001", "14");
        upload(bag);
        assertEquals("", outcome[0]);
        assertEquals(UploadBagTask.UPLOAD_BAG_OUT_OF_STOCK_KEY, outcome[1]);
        assertTrue(serverBasket(), serverBasket().contains("3 items, total 127.00 GBP"));
    }

    private void upload(Activity activity) throws InterruptedException {
        outcome = null;
        new UploadBagTask(activity, new MyBagAdapter(activity), new TaskResponder() {
            public void onPreExecute() {
            }

            public void onPostExecute(String result, String error) {
                outcome = new String[]{result, error};
            }

            public void postProgress(Integer percentage) {
            }
        }).execute();
        TestHost.runUntil(() -> outcome != null);
    }

    private static String serverBasket() {
        return NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWCheckoutUrl(), "GET");
    }
}
