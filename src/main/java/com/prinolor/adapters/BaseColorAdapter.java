package com.prinolor.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A grid of colours to refine a product list by. The filter panel reads the selection through this
 * type, whatever the cells look like.
 */
public abstract class BaseColorAdapter extends BaseAdapter {

    /**
     * The RGB values of the selected colours, as JWColor.getColorRGB gives them.
     */
    public abstract ArrayList<String> getSelectedColors();

    public abstract void clearSelectedColors();
}
