/*
 * Holds one look option, filled either by Gson from the JSON keys "OptionCode" and "DisplayOrder"
 * or from a database cursor row, and written back as ContentValues under the same three column
 * names. The parent look title is not in the JSON, so setParentLookTitle must be called before
 * getContentValues for the stored row to carry it.
 */
package com.prinolor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class LookOption {

    /**
     * These names are used by both getContentValues and the Cursor constructor, so changing one
     * changes the write and the read side together.
     */
    private static final String COLUMN_PRODUCT_ID = "PRODUCT_ID";
    private static final String COLUMN_DISPLAY_ORDER = "DISPLAY_ORDER";
    private static final String COLUMN_PARENT_LOOK_TITLE = "PARENT_LOOK_TITLE";

    @SerializedName("OptionCode")
    private String productID;
    @SerializedName("DisplayOrder")
    private int displayOrder;

    private String parentLookTitle;


    public String getParentLookTitle() {
        return parentLookTitle;
    }

    public String getProductID() {
        return productID;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setParentLookTitle(String parentTitle) {
        this.parentLookTitle = parentTitle;
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PRODUCT_ID, getProductID());
        contentValues.put(COLUMN_DISPLAY_ORDER, getDisplayOrder());
        contentValues.put(COLUMN_PARENT_LOOK_TITLE, getParentLookTitle());

        return contentValues;
    }

    /**
     * The cursor must already sit on a row that has all three columns, since each value is read by
     * looking up its column index by name.
     */
    public LookOption(Cursor cursor) {
        this.productID = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
        this.displayOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_ORDER));
        this.parentLookTitle = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_LOOK_TITLE));
    }

}
