/*
 * Stock-keeping unit of a product: size, stock count, SKU code and add-to-bag value, plus its own
 * row key and its parent product's key. It is filled from a database row or by Gson from JSON
 * keys, and written back through getContentValues. The cursor constructor does not throw on a bad
 * row; it keeps whatever it managed to read.
 */
package com.prinolor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JWSKU implements Serializable {

    /**
     * The row key and the parent key have no JSON mapping; they come from the cursor or the
     * setters.
     */
    private int primaryKey;
    private int parentProductID;
    @SerializedName("StockCount")
    private float stockCount;
    @SerializedName("Sku")
    private String skuCode;
    @SerializedName("Size")
    private String size;
    @SerializedName("AddToBag")
    private String addToBagID;

    private int displayOrderIndex;

    public void setSize(String size) {
        this.size = size;
    }

    public void setStockCount(float stockCount) {
        this.stockCount = stockCount;
    }

    public void setAddToBagID(String addToBagID) {
        this.addToBagID = addToBagID;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getSize() {
        return size;
    }

    public float getStockCount() {
        return stockCount;
    }

    public String getAddToBagID() {
        return addToBagID;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setParentProductID(int parentProductID) {
        this.parentProductID = parentProductID;
    }

    public int getParentProductID() {
        return parentProductID;
    }

    public JWSKU(Cursor cursor) {
        // Defaults kept when a read fails: 0 for numbers and an empty string for text.
        int primaryKey = 0;
        int parentProductID = 0;
        String size = "";
        float stockCount = 0;
        String addToBagID = "";
        String skuCode = "";
        int displayOrderIndex = 0;

        // Reads run in this order; if one throws, it and every later value keep their defaults
        // while the earlier ones are kept. Example: a failure at SIZE keeps the key and the parent
        // but leaves the size "", the stock 0 and the later text fields "".
        try{
            primaryKey = cursor.getInt(cursor.getColumnIndex("Z_PK"));
            parentProductID = cursor.getInt(cursor.getColumnIndex
                    ("Z4_PARENTPRODUCT"));
            size = cursor.getString(cursor.getColumnIndex("SIZE"));
            stockCount = cursor.getInt(cursor.getColumnIndex("STOCKCOUNT"));
            addToBagID = cursor.getString(cursor.getColumnIndex
                    ("ZCHECKOUTATTRVALUE_2"));
            skuCode = cursor.getString(cursor.getColumnIndex("SKUCODE"));
            displayOrderIndex = cursor.getInt(cursor.getColumnIndex
                    ("ZDEFAULTORDER"));
        }catch (Exception e){

        }



        // Assigned after the try, so the object is always fully initialised even when reading
        // stopped early.
        this.primaryKey = primaryKey;
        this.parentProductID = parentProductID;
        this.size = size;
        this.stockCount = stockCount;
        this.addToBagID = addToBagID;
        this.skuCode = skuCode;
        this.displayOrderIndex = displayOrderIndex;
    }

    /**
     * Writes Z_PK but not the parent product or ZDEFAULTORDER. These keys must match the column
     * names read by the constructor; the size and code also go under ZNAME and ZCATALOGUEID, which
     * DatabaseController's size and SKU queries read.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("Z_PK", getPrimaryKey());
        values.put("STOCKCOUNT", getStockCount());
        values.put("SIZE", getSize());
        values.put("ZNAME", getSize());
        values.put("SKUCODE", getSkuCode());
        values.put("ZCATALOGUEID", getSkuCode());
        values.put("ZCHECKOUTATTRVALUE_2", getAddToBagID());
        return values;
    }
}
