/*
 * Checks the Analytics hits sent by GATrackingHelper's basket events. Under a dry run the bag gets
 * three units of shirt 2003 in M at 34.99 and one jumper 1001 in 8. The captured hits must report
 * two bag entries as the count, and the total value with the pence dropped.
 */
package com.prinolor.tracking;

import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.prinolor.jobs.AnalyticsTest.hit;
import static com.prinolor.jobs.AnalyticsTest.startDryRun;
import static org.junit.Assert.assertTrue;

/** What the basket events send. */
@RunWith(AppTestRunner.class)
public class GATrackingHelperTest {

    @Test
    public void basketEventsCountBagEntriesAndSendTheValueWithoutPence() throws Exception {
        startDryRun();
        TestHost.launchAndUpdate();
        DatabaseController db = new DatabaseController();
        db.open();
        Product shirt = db.getFullProductByProductID("2003");
        Product jumper = db.getFullProductByProductID("1001");
        db.close();
        shirt.setSize("M");
        shirt.setNowPrice(34.99f);
        jumper.setSize("8");
        // Three adds of the same product and size make one bag entry, hence ev=2 below, not 4.
        for (int i = 0; i < 3; i++) {
            Basket.addProductToMyBag(shirt);
        }
        Basket.addProductToMyBag(jumper);

        GATrackingHelper.trackBasketCount(GATrackingHelper.MY_BAG_TOTAL_ITEMS);
        GATrackingHelper.trackBasketTotalValue(GATrackingHelper.MY_BAG_TOTAL_VALUE);
        String count = hit("ea=MyBag.TotalItems");
        assertTrue(count, count.contains("ev=2,"));
        assertTrue(count, count.contains("el=MyBag.TotalItems,"));
        String value = hit("ea=MyBag.TotalValue"); // 3 x 34.99 + 59 = 163.97
        // 163.97 is cut to 163, not rounded to 164.
        assertTrue(value, value.contains("ev=163,"));
        assertTrue(value, value.contains("el=Total Value of MyBag,"));
    }
}
