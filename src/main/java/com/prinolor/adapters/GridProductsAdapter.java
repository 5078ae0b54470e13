/*
 * Binds each Product in a caller-supplied list to a grid cell that shows its image, its name cut
 * to 25 characters and its was and now prices, and opens the product detail page when the cell is
 * tapped. getView inflates product_grid_cell only when no recycled view is passed in. It keeps the
 * looked-up child views in a ViewHolder stored as the view's tag, so rebinding a recycled cell
 * skips the view searches.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.R;
import com.prinolor.model.Product;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;

import java.util.ArrayList;

/**
 * Grid view adapter for displaying products.
 */
public class GridProductsAdapter extends ArrayAdapter<Product> {

    /**
     * Held as an Activity because the click handler starts the detail screen from it and colours
     * are read from its resources.
     */
    private final Activity context;
    private final ArrayList<Product> productList;

    public GridProductsAdapter(Activity context, ArrayList<Product> productList) {
        super(context, R.layout.product_grid_cell, productList);
        this.context = context;
        this.productList = productList;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Product product = productList.get(position);
        // Made final so the click listener created below can still read the key after getView
        // returns.
        final Integer primaryKey = product.getPrimaryKey();

        String name = product.getName();
        String was = product.getWasPriceAsString();
        String now = product.getNowPriceAsString();
        String imageUrl = product.getImage();
        product.getRating();

        ViewHolder viewHolder;

        if (rowView == null) {
            /* Inflate a new cell. */
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent view, as is the cell's layout in every getView call.
            rowView = inflater.inflate(R.layout.product_grid_cell, null);

            /* Configure view holder. */
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.gridProductImage);
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.gridProductName);
            viewHolder.wasPriceView = (TextView) rowView.findViewById(R.id.gridProductWasPrice);
            viewHolder.nowPriceView = (TextView) rowView.findViewById(R.id.gridProductNowPrice);

            // Storing the holder as the tag lets the recycled branch below get the child views
            // back without searching the hierarchy again.
            rowView.setTag(viewHolder);

        } else {
            /* View recycled ! */
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.wasPriceView.setText(was);
        viewHolder.nowPriceView.setText(now);
        // The normal colour is set on every bind because a recycled cell may still carry the
        // discount red set below for another product.
        viewHolder.nowPriceView.setTextColor(this.context.getResources().getColor(R.color.product_textcolor));
        // ORing in the strike-through flag keeps any paint flags already on the view.
        viewHolder.wasPriceView.setPaintFlags(viewHolder.wasPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        String productName = name;
        // Names of 25 or more characters keep their first 25 plus an ellipsis: a 30-character name
        // shows as 28 characters, and a name of exactly 25 still gains the ellipsis.
        if (name.length() >= 25) {
            productName = name.substring(0, 25) + "...";
        }
        viewHolder.nameView.setText(productName);


        /* Special formatting for single price. */
        if (product.getWasPrice() == product.getNowPrice()) {
            viewHolder.wasPriceView.setVisibility(View.GONE);
            viewHolder.nowPriceView.setGravity(Gravity.CENTER);
        } else {
            viewHolder.wasPriceView.setVisibility(View.VISIBLE);
            viewHolder.nowPriceView.setGravity(Gravity.RIGHT);
            viewHolder.nowPriceView.setTextColor(this.context.getResources().getColor(R.color.product_discount_red));
            viewHolder.nowPriceView.setGravity(Gravity.LEFT);
        }

        ImageViewHelper.prepareImageView(this.context, viewHolder.imageView, imageUrl);

        // A new listener replaces any left on a recycled cell, so a tap opens the product bound
        // last, using the key captured above.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = Product.
                        getIntentForProductDetailPage(view.getContext(), primaryKey);
                context.startActivity(intent);
            }
        });

        ActivityUtils.setupTextViewFont(this.context,
                new TextView[]{viewHolder.nameView, viewHolder.wasPriceView, viewHolder.nowPriceView,
                viewHolder.singlePriceView});

        return rowView;
    }

    /**
     * View cell holder.
     */
    private class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView wasPriceView;
        public TextView nowPriceView;
        public TextView singlePriceView;
    }
}
