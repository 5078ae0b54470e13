package com.prinolor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prinolor.R;
import com.prinolor.utils.ImageViewHelper;

import java.util.ArrayList;

/**
 * One swatch image per product of the same style on the product page. Cells take no clicks of
 * their own: the grid's item click listener handles the taps.
 */
public class ProductColorsGridAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> swatchUrls;

    public ProductColorsGridAdapter(Activity context, ArrayList<String> swatchUrls) {
        super(context, R.layout.product_colour_cell, swatchUrls);
        this.context = context;
        this.swatchUrls = swatchUrls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Inflated against the grid, so the cell keeps the height its layout gives.
            cell = context.getLayoutInflater().inflate(R.layout.product_colour_cell, parent, false);
        }
        ImageView swatch = (ImageView) cell.findViewById(R.id.productColourCellImage);
        ImageViewHelper.prepareImageView(context, swatch, swatchUrls.get(position));
        return cell;
    }
}
