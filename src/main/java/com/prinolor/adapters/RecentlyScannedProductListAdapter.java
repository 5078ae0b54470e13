/*
 * Shows recently scanned products as rows, with the adapter holding only product IDs. getView
 * looks up each ID in the database through loadProductData and fills the row from the resulting
 * Product. A global notebook edit-mode flag decides whether each row's delete control shows and
 * whether long names are shortened. Confirming a delete removes the ID from shared preferences and
 * from the same list the adapter was built with, then notifyDataSetChanged redraws the rows.
 */
package com.prinolor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;
import com.prinolor.utils.SharedPreferenceHelper;

import java.util.ArrayList;

/**
 * A custom list adapter for managing the rows in the recently scanned products list.
 * 
 */
public class RecentlyScannedProductListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> productIdsList;

    private class ViewHolder
    {
        /**
         * The delete layout shows only in edit mode. The product layout and the image both open
         * the detail page.
         */
        public LinearLayout deleteItemLayout, productLayoutForRowInNotebook;
        public TextView title, nowPrice;
        public ImageView image;
    }

    /**
     * The list holds product IDs, and deletes remove entries from this same list in place.
     */
    public RecentlyScannedProductListAdapter(Activity context, ArrayList<String> productIds) {
        super(context, R.layout.notebooklist, productIds);
        this.context = context;
        this.productIdsList = productIds;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        // A new row is inflated with its holder, or a recycled row's holder is read back from its
        // tag.
        if (view == null) {
            view = inflater.inflate(R.layout.notebooklist, null, true);
            viewHolder = new ViewHolder();
            viewHolder.deleteItemLayout = (LinearLayout) view.findViewById(R.id.deleteItemLayoutNotebook);
            viewHolder.productLayoutForRowInNotebook = (LinearLayout) view.findViewById(R.id.productLayoutForRowInNotebook);
            viewHolder.title = (TextView) view.findViewById(R.id.nameOfProductNotebook);
            viewHolder.nowPrice = (TextView) view.findViewById(R.id.nowPriceNotebook);
            viewHolder.image = (ImageView) view.findViewById(R.id.imageDipslayNotebook);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Load up the ID of the next product.
        String productId = productIdsList.get(position);

        // Load up the data about this product.
        final Product productObject = loadProductData(productId);

        // The edit-mode flag is read only while a row is bound, so switching modes shows up only
        // when the rows are bound again.
        if (BaseApplication.getInEditModeNotebook())
            viewHolder.deleteItemLayout.setVisibility(View.VISIBLE);
        else
            viewHolder.deleteItemLayout.setVisibility(View.GONE);
        ImageViewHelper.prepareImageView(context, viewHolder.image, productObject.getImage());
        String productName = productObject.getName();

        // Only while in notebook edit mode, names longer than 31 characters are cut to 28 plus
        // "...". For example, a 40-character name shows as 31 characters.
        if (productName.length() > 31 && BaseApplication.getInEditModeNotebook()) {
            viewHolder.title.setText(productName);
            viewHolder.title.setText(productName.substring(0, 28) + "...");
        } else
            viewHolder.title.setText(productName);

        viewHolder.nowPrice.setText(productObject.getNowPriceAsString());

        // The row area and the image each get their own listener instance, and both open the same
        // detail page.
        viewHolder.productLayoutForRowInNotebook.setOnClickListener(createClickListenerToOpenProductDetailPage(productObject));
        viewHolder.image.setOnClickListener(createClickListenerToOpenProductDetailPage(productObject));

        viewHolder.deleteItemLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View viewThatWasClicked) {

                // Built with getContext(), which returns the Activity passed to super in the
                // constructor.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(true);
                builder.setMessage(R.string.delete_product);
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The ID leaves shared preferences first and then the in-memory list, at
                        // the position captured when this row was bound. Notifying afterwards
                        // makes the list redraw from the shortened list.
                        SharedPreferenceHelper.removeProductFromScanned(productId);
                        productIdsList.remove(position);     
                        // Update list adapter.
                        notifyDataSetChanged();
                    }
                });
                // Cancel, and dismissing the dialog, both do nothing, so the product stays in the
                // list.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }

                });
                builder.show();
            }
        });
        ActivityUtils.setupTextViewFont(context, view);

        return view;
    }

    
    /**
     * Returns a fresh listener that opens the detail page for the given product's primary key.
     */
    private View.OnClickListener createClickListenerToOpenProductDetailPage(final Product productObject) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = Product.getIntentForProductDetailPage(v.getContext(), productObject.getPrimaryKey());
                context.startActivity(intent);
            }
        };
    }
    

    /**
     * Opens a new DatabaseController for each call, queries the product by ID, builds a Product
     * from the first row if there is one, and closes the cursor and then the controller. It
     * returns null when no row matches.
     */
    public static Product loadProductData(String productId) {

        Product productObject = null;
        DatabaseController mDbController = new DatabaseController();

        mDbController.open();
        Cursor productDataCursor = mDbController.getProductInfo(productId);
        // Only the first row is used, and any further rows are ignored.
        if (productDataCursor.getCount() > 0) {
            productDataCursor.moveToFirst();
            productObject = Product.buildProduct(productDataCursor);
        }
        productDataCursor.close();
        mDbController.close();
        return productObject;
    }
}
