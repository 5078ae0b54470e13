/*
 * Keeps the shopping bag as a static product list shared by the whole process. After every change
 * the whole list is stored in shared preferences as one serialized string. The list only reflects
 * saved state after initializeBasket has loaded that string; until then it is empty. Adding a
 * product whose ID and size match an existing entry raises that entry's quantity instead of adding
 * a row. Index arguments are list positions, and they shift down after a delete.
 */
package com.prinolor.model;

import com.prinolor.utils.ObjectSerializer;
import com.prinolor.utils.RLog;
import com.prinolor.utils.SharedPreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;

public class Basket {

    private static String TAG = Basket.class.getSimpleName();

    public Basket() {
    }

    private static ArrayList<Product> myBagList = new ArrayList<Product>();

    /**
     * A serialization failure is only logged, so the change stays in memory but is not persisted.
     */
    private static void save() {
        try {
            SharedPreferenceHelper.setBasket(ObjectSerializer.serialize(myBagList));
        } catch (IOException e) {
            RLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * An empty stored string, a stored object that is not a list, or an unreadable one each start
     * an empty bag.
     */
    public static void initializeBasket() {

        String data = SharedPreferenceHelper.getBasket();
        if (data.length() == 0) {
            myBagList = new ArrayList<Product>();
            return;
        } else {
            try {
                myBagList =
                        (ArrayList<Product>) ObjectSerializer.deserialize
                                (data);
            } catch (ClassCastException e) {
                myBagList = new ArrayList<Product>();
                RLog.e(TAG, e.getLocalizedMessage());
            } catch (IOException e) {
                myBagList = new ArrayList<Product>();
                RLog.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns the live list, so changes made through it bypass save.
     */
    public static ArrayList<Product> getMyBagList() {
        return myBagList;
    }

    /**
     * Stores a clone, so later edits to the caller's product leave the bag entry unchanged.
     * Example: adding ID "P1" in size "M" twice leaves one entry whose quantity was raised once.
     */
    public static void addProductToMyBag(Product product) {
        int productIndexInBag = wasProductAddedBefore(product.getProductID(),
                product.getSize());
        if (productIndexInBag == -1) {
            myBagList.add(product.clone());
            save();

        } else {
            increaseQuantity(productIndexInBag);
        }
    }

    public static Product getProduct(int index) {
        return myBagList.get(index);
    }

    public static String[] getProductNamesArray() {
        String []nArray = new String[myBagList.size()];
        int i = 0;
        for(Product p : myBagList) {
            nArray[i++] = p.getName();
        }
        return nArray;
    }

    public static int getTotalProductQuantity() {
        int sum = 0;
        for(Product p : myBagList) {
            sum += p.getQuantity();
        }
        return sum;
    }

    public static int size() {
        return myBagList.size();
    }

    /**
     * Returns the index of the entry with this ID and size, or -1 when there is none.
     */
    private static int wasProductAddedBefore(String productID, String
            productSize) {
        int productIndex = -1;
        if (myBagList != null && myBagList.size() > 0) {
            for (int x = 0; x < myBagList.size(); x++) {
                if (productID.equals(myBagList.get(x).getProductID())
                        && productSize.equals(myBagList.get(x).getSize())) {
                    productIndex = x;
                    break;
                }
            }
        }
        if (productIndex > -1 && myBagList != null && myBagList.size() >
                productIndex) {
            if (!productSize.equals(myBagList.get(productIndex).getSize())) {
                productIndex = -1;
            }
        }

        return productIndex;
    }

    /**
     * Sums the selected current price times quantity: two items at 10.5 and one at 4.0 give 25.0.
     */
    public static float calculateTotalBasketValue(){
        float result = 0;
        for(Product product : myBagList){
            result += product.getSelectedNowPrice()*product.getQuantity();
        }
        return result;
    }

    /**
     * Throws for a position outside the list; otherwise persists the change and returns the new
     * quantity.
     */
    public static int increaseQuantity(Integer id){
        Product product = myBagList.get(id);
        product.increaseQuantity();
        save();
        return product.getQuantity();
    }

    /**
     * The entry stays in the list whatever quantity results; only the delete methods remove
     * entries.
     */
    public static int decreaseQuantity(Integer id){
        Product product = myBagList.get(id);
        product.decreaseQuantity();
        save();
        return product.getQuantity();
    }

    /**
     * Removes by index, so every later entry moves down one position.
     */
    public static void deleteProductFromMyBag(int position){
        Product product = myBagList.get(position);

        myBagList.remove(position);

        save();
    }

    public static void deleteAllProductsFromMyBag(){
        String strProducts="";

        for(int x = 0; x < myBagList.size(); x++){
            Product product = myBagList.get(x);
            if(strProducts.length() == 0)
                strProducts = String.format(";(%s)%s;;", product.getCode(),
                        product.getName());
            else strProducts += String.format(",;(%s)%s;;", product.getCode(),
                    product.getName());
        }

        // The stored string is overwritten with the empty list, so a later initializeBasket also
        // starts empty.
        myBagList.clear();
        save();
    }
}
