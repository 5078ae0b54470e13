/*
 * Shows the products saved in Notebook and marks each as available or not by whether the catalogue
 * database still has it. The constructor does that lookup once per product, puts the catalogue
 * version in place of each product it finds, and records the result in a boolean array indexed
 * like the list. getView uses those flags either to show an unavailable message or to make the row
 * open the product detail page, and it handles confirmed deletion from Notebook. loadProductData
 * is a separate static helper that builds one product from the database by ID.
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
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;

import java.util.ArrayList;

public class NotebookListAdapter extends ArrayAdapter<Product> {

    private final Activity context;
    /**
     * Rows are read from this list and getCount follows it, so this list, not the one given to
     * ArrayAdapter, decides the row count. It is reassigned from Notebook after a delete.
     */
    private ArrayList<Product> productList;
    /**
     * Holds availability per position, with its length fixed at construction. True means the
     * catalogue had the product.
     */
    private final boolean[] availableProductsArray;

    public NotebookListAdapter(Activity context) {
        super(context, R.layout.notebooklist, Notebook.getNotebookList());
        this.context = context;
        this.productList = Notebook.getNotebookList();
        availableProductsArray = new boolean[productList.size()];

        // Each product gets its own controller, opened and closed around one lookup. A found
        // product updates the Notebook copy and takes its catalogue version's place in the list,
        // so rows show current catalogue data. A missing one keeps the stored version and is
        // flagged unavailable.
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            DatabaseController dbController = new DatabaseController();
            dbController.open();
            Product productFromCatalogue = dbController.getProductFromCatalogue(product.getProductID());
            dbController.close();
            if (productFromCatalogue != null) {
                availableProductsArray[i] = true;
                Notebook.updateProductInNotebook(product, productFromCatalogue);
                productList.set(i, productFromCatalogue);
            } else {
                availableProductsArray[i] = false;
            }
        }
    }

    /**
     * Holds child views found once per inflated row and stored in the row's tag for reuse.
     */
    private class ViewHolder {
        public LinearLayout deleteItemLayout;
        public LinearLayout productLayoutForRowInNotebook;
        public TextView title;
        public TextView nowPrice;
        public ImageView image;
        public TextView notebookMessage;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notebooklist, null, true);

            viewHolder = new ViewHolder();
            viewHolder.deleteItemLayout = (LinearLayout) convertView.findViewById(R.id.deleteItemLayoutNotebook);
            viewHolder.productLayoutForRowInNotebook = (LinearLayout) convertView.findViewById(R.id.productLayoutForRowInNotebook);
            viewHolder.title = (TextView) convertView.findViewById(R.id.nameOfProductNotebook);
            viewHolder.nowPrice = (TextView) convertView.findViewById(R.id.nowPriceNotebook);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageDipslayNotebook);
            viewHolder.notebookMessage = (TextView) convertView.findViewById(R.id.notebook_row_message);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Product product = productList.get(position);

        // Available rows hide the message and open the detail page from either the row or its
        // image. Unavailable rows clear both listeners, since a recycled row may still hold one
        // from an available product.
        if (availableProductsArray[position]) {
            viewHolder.notebookMessage.setVisibility(View.GONE);
            View.OnClickListener onClickListener = createClickListenerToOpenProductDetailPage(product.getPrimaryKey());
            viewHolder.productLayoutForRowInNotebook.setOnClickListener(onClickListener);
            viewHolder.image.setOnClickListener(onClickListener);
        } else {
            viewHolder.notebookMessage.setVisibility(View.VISIBLE);
            viewHolder.productLayoutForRowInNotebook.setOnClickListener(null);
            viewHolder.image.setOnClickListener(null);
        }

        // The delete control appears only while the notebook's own edit mode flag is on, which is
        // separate from the bag's flag.
        if (BaseApplication.getInEditModeNotebook()) {
            viewHolder.deleteItemLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteItemLayout.setVisibility(View.GONE);
        }

        ImageViewHelper.prepareImageView(context, viewHolder.image, product.getImage());

        String productName = product.getName().toUpperCase();

        // Names over 31 characters are cut to 28 plus "..." while the notebook's edit mode is on,
        // e.g. 40 characters becomes 31.
        if (productName.length() > 31 && BaseApplication.getInEditModeNotebook()) {
            viewHolder.title.setText(productName);
            viewHolder.title.setText(productName.substring(0, 28) + "...");
        } else {
            viewHolder.title.setText(productName);
        }

        viewHolder.nowPrice.setText(product.getNowPriceAsString());

        viewHolder.deleteItemLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(true);
                builder.setMessage(R.string.delete_product);
                builder.setTitle("");

                // Deletion happens only after confirmation. The later availability flags move up
                // with their products, and the list is reloaded from the notebook before the rows
                // are redrawn.
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Notebook.removeProductFromNotebook(product);
                        // The copy length is taken from productList before it is reloaded on the
                        // next line.
                        System.arraycopy(availableProductsArray, position + 1, availableProductsArray, position, productList.size() - position - 1);
                        productList = Notebook.getNotebookList();
                        notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                final AlertDialog alert;
                alert = builder.create();
                alert.show();
            }
        });

        ActivityUtils.setupTextViewFont(context, convertView);

        return convertView;
    }

    /**
     * Builds a listener that opens the detail page for the given primary key, shared by the row
     * and its image within one bind.
     */
    private View.OnClickListener createClickListenerToOpenProductDetailPage(final Integer primaryKey) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = Product.getIntentForProductDetailPage(v.getContext(), primaryKey);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Reads one product by ID through its own controller and builds a Product from the cursor's
     * first row when it has any, returning null otherwise. The cursor and controller are closed on
     * both paths.
     */
    public static Product loadProductData(String productId) {

        Product productObject = null;
        DatabaseController mDbController = new DatabaseController();
        mDbController.open();

        Cursor productDataCursor = mDbController.getProductInfo(productId);

        if (productDataCursor.getCount() > 0) {
            productDataCursor.moveToFirst();
            productObject = Product.buildProduct(productDataCursor);
        }
        productDataCursor.close();
        mDbController.close();

        return productObject;
    }
}
