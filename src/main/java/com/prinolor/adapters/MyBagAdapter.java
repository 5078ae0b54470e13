/*
 * Shows each product in the shared Basket as a bag row and turns taps on the row into basket
 * changes. getView reads the product at the row's position from Basket and fills in prices, size,
 * images and the error message stored for that position. It then looks the product up in the
 * catalogue database to set its in-stock flag. The quantity, delete and move-to-notebook controls
 * change Basket by position and then call refreshAdapter, which redraws the rows and has the
 * hosting MyBagActivity update its totals. errorMessages is kept aligned with Basket positions, so
 * deletions shift it along with the products.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.JWSKU;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;

import java.util.Arrays;
import java.util.Collections;

public class MyBagAdapter extends ArrayAdapter<Product> {

    private final Activity context;
    /**
     * Holds one message per basket position, sized from Basket.size() when the adapter is built
     * and filled with empty strings. getView shows the entry at the row's position, and
     * deleteItemAtIndex shifts the entries so they stay with their products.
     */
    private String[] errorMessages;

    public MyBagAdapter(Activity context) {
        // The list handed to ArrayAdapter comes from Basket.getMyBagList(), while getView reads
        // each product through Basket.getProduct(position).
        super(context, R.layout.mybag_list_cell, Basket.getMyBagList());
        this.context = context;
        this.errorMessages = new String[Basket.size()];
        Arrays.fill(errorMessages, "");
    }

    /**
     * The position must be below the array length fixed at construction, or the write throws
     * ArrayIndexOutOfBoundsException. The text only appears when getView next binds that row.
     */
    public void setErrorMessageForPosition(int position, String errorMessage) {
        errorMessages[position] = errorMessage;
    }

    /**
     * Holds the row's child views, found once when a row is inflated and kept in the row's tag, so
     * recycled rows are filled without searching the layout again.
     */
    private class ViewHolder {

        public LinearLayout deleteItemLayout;
        public LinearLayout productLayoutForRowInMyBag;
        public TextView title;
        public TextView nowPrice;
        public TextView productQuantity;
        public TextView sizeMyBag;
        public TextView productPriceTotalMyBag;
        public TextView productPriceTotalMyBagLabel;
        public ImageView productImage;
        public ImageView colorSwatch;
        public ImageView decrease;
        public ImageView increase;
        public TextView errorMessageTextView;
        public Button moveToList;
        public LinearLayout outOfStockContainer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (Basket.size() == 0) {
            return null;
        }

        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are cached. Otherwise the cached holder is read back from the tag.
        if (convertView == null) {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mybag_list_cell, null, true);

            viewHolder = new ViewHolder();
            viewHolder.deleteItemLayout = (LinearLayout) convertView.findViewById(R.id.deleteItemLayout);
            viewHolder.productLayoutForRowInMyBag = (LinearLayout) convertView.findViewById(R.id.productLayoutForRowInMyBag);
            viewHolder.title = (TextView) convertView.findViewById(R.id.nameOfProductMyBag);
            viewHolder.nowPrice = (TextView) convertView.findViewById(R.id.nowPriceMyBag);
            viewHolder.productQuantity = (TextView) convertView.findViewById(R.id.productQuantityMyBag);
            viewHolder.sizeMyBag = (TextView) convertView.findViewById(R.id.sizeMyBag);
            viewHolder.productPriceTotalMyBag = (TextView) convertView.findViewById(R.id.productPriceTotalMyBag);
            viewHolder.productPriceTotalMyBagLabel = (TextView) convertView.findViewById(R.id.productPriceTotalMyBagLabel);
            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.imageDipslayMyBag);
            viewHolder.colorSwatch = (ImageView) convertView.findViewById(R.id.mybag_item_color_swatch);
            viewHolder.decrease = (ImageView) convertView.findViewById(R.id.decrease);
            viewHolder.increase = (ImageView) convertView.findViewById(R.id.increase);
            viewHolder.errorMessageTextView = (TextView) convertView.findViewById(R.id.mybaglistitemErrorMessage);
            viewHolder.moveToList = (Button) convertView.findViewById(R.id.mybag_item_move_to_list);
            viewHolder.outOfStockContainer = (LinearLayout) convertView.findViewById(R.id.layout_outOfStockContainer);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Product product = Basket.getProduct(position);
        final Integer primaryKey = product.getPrimaryKey();
        String nameProduct = product.getName().toUpperCase();
        final float nowPriceFloat = product.getSelectedNowPrice();
        String imageUrl = product.getImage();
        final int quantity = product.getQuantity();
        final String size = product.getSize();
        // The row total is quantity times unit price, e.g. 3 × 12.50 = 37.5, and it is shown only
        // when the quantity is above 1.
        final Float totalPrice = quantity * nowPriceFloat;

        ActivityUtils.setupTextViewFont(context, viewHolder.title);
        // Listeners are set again on every bind because a recycled row may still carry listeners
        // for the position it showed before.
        setupMoveToListButton(viewHolder, position);

        ImageViewHelper.prepareImageView(context, viewHolder.colorSwatch, product.getSwatchImageUrl());

        viewHolder.nowPrice.setTypeface(BaseApplication.getTypeface(context));
        viewHolder.productQuantity.setTypeface(BaseApplication.getTypeface(context));
        viewHolder.sizeMyBag.setTypeface(BaseApplication.getTypeface(context));
        viewHolder.productPriceTotalMyBag.setTypeface(BaseApplication.getTypeface(context));

        // Setup error message
        viewHolder.errorMessageTextView.setText(errorMessages[position]);
        // A limit of -1 repeats the marquee without end, and a TextView scrolls its marquee only
        // while selected, hence setSelected(true).
        viewHolder.errorMessageTextView.setMarqueeRepeatLimit(-1);
        viewHolder.errorMessageTextView.setSelected(true);

        // For a single item the total text is emptied and its label made INVISIBLE, which keeps
        // the label's space in the layout, unlike GONE.
        if (quantity == 1) {
            viewHolder.productPriceTotalMyBag.setText("");
            viewHolder.productPriceTotalMyBagLabel.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.productPriceTotalMyBag.setText(Product.formatPrice(totalPrice));
            viewHolder.productPriceTotalMyBagLabel.setVisibility(View.VISIBLE);
        }

        // The delete control shows only while the app-wide edit mode flag from BaseApplication is
        // on.
        if (BaseApplication.getInEditMode()) {
            viewHolder.deleteItemLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteItemLayout.setVisibility(View.GONE);
        }

        viewHolder.sizeMyBag.setText(size);

        ImageViewHelper.prepareImageView(context, viewHolder.productImage, imageUrl);

        // In edit mode a name over 31 characters keeps its first 28 and gains "...", e.g. a
        // 35-character name shows as 31.
        if (nameProduct.length() > 31 && BaseApplication.getInEditMode()) {
            viewHolder.title.setText(nameProduct.substring(0, 28) + "...");
        } else {
            viewHolder.title.setText(nameProduct);
        }

        // The unit price is shown with two decimals after a pound sign, e.g. 9.5 becomes £9.50.
        viewHolder.nowPrice.setText("£" + String.format("%.2f", nowPriceFloat));
        viewHolder.productQuantity.setText("" + quantity);
        // Reset first because a recycled row may have shown the out-of-stock banner for another
        // product.
        viewHolder.outOfStockContainer.setVisibility(View.GONE);

        // A new database controller is opened and closed on every bind to fetch this product's
        // catalogue entry by product ID.
        DatabaseController controller = new DatabaseController();
        controller.open();
        Product productDB = controller.getProductFromCatalogue(product.getProductID());
        controller.close();

        // The item counts as in stock when a catalogue SKU's size equals the bag item's size,
        // ignoring case, and a missing catalogue entry marks it out of stock. The flag is written
        // back onto the Basket product itself.
        if (productDB != null) {
            for (JWSKU jwsku : productDB.getSkues()) {
                if (jwsku.getSize().equalsIgnoreCase(product.getSize())) {
                    product.setItemInStock(true);
                    break;
                } else {
                    product.setItemInStock(false);
                }
            }
        } else {
            product.setItemInStock(false);
        }

        if (!product.isItemInStock()) {
            viewHolder.outOfStockContainer.setVisibility(View.VISIBLE);
        }

        // Copied to a final local so the anonymous click listeners can hide or show the label
        // straight away.
        final TextView productPriceTotalMyBagLabel = viewHolder.productPriceTotalMyBagLabel;

        viewHolder.decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // quantity is the value captured at bind time. At 1 or less, decreasing asks to
                // delete the product instead, and only the Delete button removes it.
                if (quantity <= 1) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(true);
                    builder.setMessage(R.string.delete_product);
                    builder.setTitle("");

                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteItemAtIndex(position);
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

                } else {
                    // Basket.decreaseQuantity returns the new quantity. Below 2 the total label is
                    // hidden at once, before the refresh rebinds the row.
                    int q = Basket.decreaseQuantity(position);
                    if (q < 2) {
                        productPriceTotalMyBagLabel.setVisibility(View.INVISIBLE);
                    }
                    refreshAdapter();
                }
            }
        });

        viewHolder.increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // increaseQuantity returns the new quantity, and from 2 upward the total label
                // becomes visible.
                int q = Basket.increaseQuantity(position);

                if (q > 1) {
                    productPriceTotalMyBagLabel.setVisibility(View.VISIBLE);
                }

                refreshAdapter();
            }
        });

        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                startProductDetailPageActivity(v, primaryKey);
            }
        });

        viewHolder.deleteItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes without confirmation, unlike the decrease button at quantity 1.
                deleteItemAtIndex(position);
            }
        });

        ActivityUtils.setupTextViewFont(context, convertView);

        return convertView;
    }

    /**
     * Binds the move-to-list button for the given position and captures the product at bind time.
     * A product already in the notebook only triggers a toast. Otherwise it is added, a toast
     * names it, and deleteItemAtIndex removes it from the bag, redraws the rows and updates the
     * totals.
     */
    private void setupMoveToListButton(ViewHolder viewHolder, final int position) {

        final Product product = Basket.getProduct(position);

        viewHolder.moveToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources resources = context.getResources();
                boolean isInNotebook = Notebook.isProductInNotebook(product);

                if (isInNotebook) {
                    Toast.makeText(context, resources.getString(R.string.notebook__already_message), Toast.LENGTH_LONG).show();
                } else {
                    Notebook.addProductToNotebook(product);
                    Toast.makeText(context, String.format(resources.getString(R.string.notebook_message), product.getName()), Toast.LENGTH_LONG).show();
                    deleteItemAtIndex(position);
                }
            }
        });
    }

    private void deleteItemAtIndex(int index) {
        // Clears this row's message and moves the later messages up with their products, removes
        // the product, then redraws the rows and the activity's totals.
        setErrorMessageForPosition(index, "");
        // Arrays.asList writes through to the array, so rotating the tail left by one shifts it in
        // place. For example, ["a","b","c"] with index 0 becomes ["","b","c"] after the clear and
        // ["b","c",""] after the rotate.
        Collections.rotate(Arrays.asList(errorMessages).subList(index, errorMessages.length), -1);
        Basket.deleteProductFromMyBag(index);
        refreshAdapter();
    }

    /**
     * Redraws the rows and makes the hosting activity recompute its total and item count. The
     * context must be a MyBagActivity, or the cast throws ClassCastException.
     */
    private void refreshAdapter() {
        notifyDataSetChanged();
        ((MyBagActivity) context).updateTotal();
        ((MyBagActivity) context).updateNumberOfItems();
    }

    private void startProductDetailPageActivity(View v, Integer primaryKey) {
        // Builds the intent from the tapped view's context but starts it from the adapter's
        // activity.
        Intent intent = Product.getIntentForProductDetailPage(v.getContext(), primaryKey);
        context.startActivity(intent);
    }
}
