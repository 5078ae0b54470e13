/*
 * Colour with a name and an RGB string. It is built from a cursor's PK, COLORNAME and RGB columns
 * or from JSON keys, and written back as ContentValues.
 */
package com.prinolor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JWColor implements Serializable {
    @SerializedName("Rgb")
    private String colorRGB;
    @SerializedName("ColourName")
    private String colorName;

    /**
     * Package-private; read from PK but left out of getContentValues.
     */
    int primaryKey;

    public String getColorRGB() {
        return colorRGB;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorRGB(String colorRGB) {
        this.colorRGB = colorRGB;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public JWColor(Cursor cursor){
        primaryKey = cursor.getInt(cursor.getColumnIndex("PK"));
        setColorName(cursor.getString(cursor.getColumnIndex("COLORNAME")));
        setColorRGB(cursor.getString(cursor.getColumnIndex("RGB")));
    }

    /**
     * Only RGB and COLORNAME are written, using the same column names the cursor constructor
     * reads.
     */
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();

        values.put("RGB", getColorRGB());
        values.put("COLORNAME", getColorName());

        return values;
    }
}
