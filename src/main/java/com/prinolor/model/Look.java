/*
 * A look with a title, gender, display image, display order and a list of options. It is read from
 * a database row through the column constants and can also be mapped from JSON. Building it from a
 * row queries the database for the options whose parent is this look's title. getContentValues
 * writes only the four scalar columns.
 */
package com.prinolor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.prinolor.database.DatabaseController;

import java.util.ArrayList;

public class Look {

    @SerializedName("LookTitle")
    private String lookTitle;
    @SerializedName("Gender")
    private String gender;
    @SerializedName("DisplayOrder")
    private int displayOrder;
    @SerializedName("DisplayImage")
    private String displayImage;
    @SerializedName("Options")
    private ArrayList<LookOption> lookOptions = new ArrayList<LookOption>();

    /**
     * The same constants serve for reading and for getContentValues, so a row written back uses
     * the names the constructor reads.
     */
    private static final String COLUMN_LOOK_TITLE = "LOOK_TITLE";
    private static final String COLUMN_GENDER = "GENDER";
    private static final String COLUMN_DISPLAY_IMAGE = "DISPLAY_IMAGE";
    private static final String COLUMN_DISPLAY_ORDER = "DISPLAY_ORDER";


    public Look(Cursor cursor){
        lookTitle = cursor.getString(cursor.getColumnIndex(COLUMN_LOOK_TITLE));
        gender = cursor.getString(cursor.getColumnIndex(COLUMN_GENDER));
        displayImage = cursor.getString(cursor.getColumnIndex
                (COLUMN_DISPLAY_IMAGE));
        displayOrder = cursor.getInt(cursor.getColumnIndex
                (COLUMN_DISPLAY_ORDER));
        // Runs last because the lookup needs the title read above.
        buildLookOptions();
    }

    public String getLookTitle() {
        return lookTitle;
    }

    public String getGender() {
        return gender;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getDisplayImage() {
        return displayImage;
    }

    public ArrayList<LookOption> getLookOptions() {
        return lookOptions;
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOOK_TITLE, getLookTitle());
        values.put(COLUMN_GENDER, getGender());
        values.put(COLUMN_DISPLAY_IMAGE, getDisplayImage());
        values.put(COLUMN_DISPLAY_ORDER, getDisplayOrder());
        return values;
    }

    /**
     * Options are matched by title, so looks sharing a title get the same options; they are
     * appended to the existing list rather than replacing it.
     */
    private void buildLookOptions() {
        DatabaseController mDbController = new DatabaseController();
        mDbController.open();
        ArrayList<LookOption> lookOptions = mDbController
                .getLookOptionsForParentLook(getLookTitle());
        for(LookOption lookOption : lookOptions){
            this.lookOptions.add(lookOption);
        }
        mDbController.close();

    }
}
