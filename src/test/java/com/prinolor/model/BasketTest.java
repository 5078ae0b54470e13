/*
 * Exercises the static Basket directly, with no screen. Each test empties it first, because its
 * contents live in static state and would otherwise carry over from earlier tests. Products are
 * built by the product helper with only id, now price and size set, or by the full constructor
 * when a price per size is needed. The checks cover merging lines by product and size, quantity
 * changes by line index, totals and the was-price text.
 */
package com.prinolor.model;

import com.prinolor.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bag's rules: lines per product and size, quantities and totals. */
@RunWith(AppTestRunner.class)
public class BasketTest {

    @Test
    public void sameProductAndSizeAddsQuantityAnotherSizeAddsALine() {
        Basket.deleteAllProductsFromMyBag();
        Basket.addProductToMyBag(product("1001", "8", 59));
        Basket.addProductToMyBag(product("1001", "10", 59));
        Basket.addProductToMyBag(product("1001", "10", 59));
        Basket.addProductToMyBag(product("1001", "8", 59));
        Basket.addProductToMyBag(product("2001", "8", 49));

        // Three lines: 1001 size 8 added twice, 1001 size 10 added twice, and 2001 size 8; five
        // items in all, so the total is 4 × 59 + 49 = 285.
        assertEquals(3, Basket.size());
        assertEquals(2, Basket.getProduct(0).getQuantity());
        assertEquals("10", Basket.getProduct(1).getSize());
        assertEquals(2, Basket.getProduct(1).getQuantity());
        assertEquals(5, Basket.getTotalProductQuantity());
        assertEquals(4 * 59 + 49, Basket.calculateTotalBasketValue(), 0.001);
    }

    /** A product with a price per size (as the catalogue query builds it) is charged the price of the size in the bag. */
    @Test
    public void totalsUseThePriceOfEachLinesSize() {
        Basket.deleteAllProductsFromMyBag();
        // The sizes 25, 50 and 100 line up by position with the comma-separated prices, so size 50
        // is charged 50.00 and size 100 is charged 100.00.
        Product card = new Product("3100", "Gift Card", "card.png", "£25.00", "No", "£25.00,£50.00,£100.00", 3,
                "", "25,50,100", "", null, "", "", "3100", "", "", "1", null);
        card.setProductID("3100");
        card.setSize("50");
        // The same object is added again after its size changes; the total still counts a size-50
        // line, so the first line is unaffected by the later setSize.
        Basket.addProductToMyBag(card);
        card.setSize("100");
        Basket.addProductToMyBag(card);
        // Index 1 is the size-100 line, raised here to quantity 2, giving 50 + 2 × 100 + 29 = 279.
        Basket.increaseQuantity(1);
        Basket.addProductToMyBag(product("3001", "000", 29));

        assertEquals(3, Basket.size());
        assertEquals(50 + 2 * 100 + 29, Basket.calculateTotalBasketValue(), 0.001);
        // decreaseQuantity returns the line's new quantity, here 2 - 1 = 1, and the total drops by
        // one 100.
        assertEquals(1, Basket.decreaseQuantity(1));
        assertEquals(50 + 100 + 29, Basket.calculateTotalBasketValue(), 0.001);
    }

    /** A was price shows only for a reduced product; equal products hash alike (a clone's catalogue id differs). */
    @Test
    public void wasPriceOnlyWhenReducedAndEqualProductsHashAlike() {
        Product full = product("1001", "8", 59);
        full.setWasPrice(59);
        Product reduced = product("1003", "8", 45);
        reduced.setWasPrice(59);
        // A was price equal to the now price counts as no reduction, so the text is empty.
        assertEquals("", full.getWasPriceAsString());
        assertTrue(reduced.hasWasPrice());
        assertEquals("£59.00", reduced.getWasPriceAsString());
        // A set holding a product and its clone has one element, so equals and hashCode ignore
        // whatever the clone changes.
        assertEquals(1, new HashSet<>(Arrays.asList(full, full.clone())).size());
    }

    /**
     * Only id, now price and size are set; every other field keeps the no-arg constructor's value.
     */
    private static Product product(String id, String size, float price) {
        Product product = new Product();
        product.setProductID(id);
        product.setNowPrice(price);
        product.setSize(size);
        return product;
    }
}
