/*
 * Shows each product of a look as a row with its image, colour swatch, name, prices and size, and
 * wires the size guide, choose size, add to bag, more info, notebook and share controls. getView
 * inflates the caller's layout only when no recycled row is given and caches its child views in a
 * ViewHolder tag. Every listener is attached again on each bind so it acts on the product at the
 * current position. Size picks go through a ListDialogFragment whose callback writes the size onto
 * the Product and into the row.
 */
package com.prinolor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.screens.AlertFragment;
import com.prinolor.screens.ListDialogFragment;
import com.prinolor.screens.ListDialogFragment.DialogListFragmentListener;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;
import com.prinolor.views.HeaderView;

import java.util.ArrayList;

public class LookDetailProductListAdapter extends ArrayAdapter<Product> {
    int layoutResourceId;
    /**
     * Typed as Context but cast to Activity for dialogs, the header counter and the bag label, so
     * callers must pass an Activity.
     */
    Context context;
    ArrayList<Product> lookDetailProducts = new ArrayList<Product>();

    public LookDetailProductListAdapter(Context context, int layoutResourceId, ArrayList<Product> lookDetailProducts) {
        super(context, layoutResourceId, lookDetailProducts);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // The same list given to the superclass; listeners look products up in it by position at
        // the moment of the click.
        this.lookDetailProducts = lookDetailProducts;
    }

    @SuppressLint("InflateParams") // Parent of list view cell is null
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null, true);
            holder = new ViewHolder();

            holder.productImage = (ImageView) row.findViewById(R.id.imageView_product_image);
            holder.productNameTextView = (TextView) row.findViewById(R.id.textview_product_name);
            holder.productWasPrice = (TextView) row.findViewById(R.id.productWasPrice);
            holder.productNowPrice = (TextView) row.findViewById(R.id.productNowPrice);
            holder.colorSwatchImageView = (ImageView) row.findViewById(R.id.imageView_colorSwatch);
            holder.chooseSizeImageView = (ImageView) row.findViewById(R.id.chooseYourSizeImageView);
            holder.chooseYourSizeTextView = (TextView) row.findViewById(R.id.chooseYourSizeTextView);
            holder.sizeGuideImageView = (ImageView) row.findViewById(R.id.imageView_SizeGuide);
            holder.addToBagButton = (Button) row.findViewById(R.id.button_looks_add_to_bag);
            holder.moreInfoTextView = (TextView) row.findViewById(R.id.textview_more_info);
            holder.addToListButton = (ImageButton) row.findViewById(R.id.add_to_list_button);
            holder.shareButton = (ImageButton) row.findViewById(R.id.shareProduct_button);
            holder.chooseSizeLayout = (RelativeLayout) row.findViewById(R.id.chooseYourSizeLayout);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The product bound to this row; the add-to-bag listener checks its size, while other
        // listeners fetch the entry again by position.
        final Product product = lookDetailProducts.get(position);

        // Set image at position
        ImageViewHelper.prepareImageView(this.context, holder.productImage, product.getImage());

        // Set color of the item
        ImageViewHelper.prepareImageView(this.context, holder.colorSwatchImageView, product.getSwatchImageUrl());

        // Set product name
        holder.productNameTextView.setText(product.getName());

        // Set price of item
        holder.productWasPrice.setText(product.getWasPriceAsString());
        holder.productNowPrice.setText(product.getNowPriceAsString());

        // The size text shows the product's current size; an empty size shows nothing there and
        // makes the choose-size marker visible instead.
        holder.chooseYourSizeTextView.setText(product.getSize());

        // Both branches set visibility so a recycled row never keeps the marker state of a
        // previous product; INVISIBLE still takes its space in the layout.
        if ((product.getSize().isEmpty())) {
            holder.chooseSizeImageView.setVisibility(View.VISIBLE);
        } else {
            holder.chooseSizeImageView.setVisibility(View.INVISIBLE);
        }

        // Size guide
        holder.sizeGuideImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                // The size guide URL comes from app properties, so it is the same for every
                // product; no title or section id is passed.
                intent.putExtra("url", PropertiesFetcher.getSizeGuideUrl());
                LookDetailProductListAdapter.this.context.startActivity(intent);
            }
        });

        // add to bag
        // With no size set, the size picker opens first and the product is added only after a size
        // is picked. With a size already set, the product is added straight away.
        holder.addToBagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Product selectedProduct = lookDetailProducts.get(position);

                // User does not have a size so show the user a list.
                if (product.getSize().isEmpty()) {

                    // The dialog lists getSizesForProduct, and the callback reads that list again
                    // by the chosen index, so both calls must return the same order. With sizes S,
                    // M and L, picking index 1 stores M, shows M in the row and hides the marker
                    // before the bag is updated.
                    showSizePickerForItems(selectedProduct.getSizesForProduct(), new DialogListFragmentListener() {
                        @Override
                        public void dialogListItemSelectedAtIndex(int index) {

                            // Set the Size and update the text box
                            String chosenSize = selectedProduct.getSizesForProduct().get(index);

                            selectedProduct.setSize(chosenSize);
                            holder.chooseYourSizeTextView.setText(chosenSize);
                            holder.chooseSizeImageView.setVisibility(View.INVISIBLE);

                            // If it is one size then set the correct value, otherwise it is whatever is in the size.
                            if (selectedProduct.getSize().equals(Product.SIZE_ONE)) {
                                selectedProduct.setSize(Product.SIZE_ONE);
                            } else {
                                selectedProduct.setSize(selectedProduct.getSize());
                            }

                            // The product is added to the bag only from inside this selection
                            // callback.
                            addProductToBag(selectedProduct);
                        }
                    });


                } else {
                    // User has a size
                    addProductToBag(selectedProduct);
                }
            }
        });

        // more info
        holder.moreInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page by the primary key of the product at this row's position.
                Intent intent = Product.getIntentForProductDetailPage(v.getContext(),
                        lookDetailProducts.get(position).getPrimaryKey());
                context.startActivity(intent);
            }
        });

        // add to list
        holder.addToListButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Product selectedProduct = lookDetailProducts.get(position);
                // Checked first so the same product is not added twice; a repeat tap shows the
                // already-present message instead.
                boolean itemExists = Notebook.isProductInNotebook(selectedProduct);
                if (itemExists) {
                    Toast.makeText(LookDetailProductListAdapter.this.context, context.getString(R.string.notebook__already_message),
                            Toast.LENGTH_LONG).show();
                } else {
                    Notebook.addProductToNotebook(selectedProduct);

                    // Confirmation toast
                    String message = String.format(context.getString(R.string.notebook_message),
                            selectedProduct.getName());
                    Toast.makeText(LookDetailProductListAdapter.this.context, message,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // share icon
        holder.shareButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Product selectedProduct = lookDetailProducts.get(position);

                // A plain-text send wrapped in a chooser so the user picks the receiving app. The
                // text is the share message, a blank line, then the product name and its web URL
                // on separate lines.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareMessage = context.getResources().getString(R.string.share_message);
                String shareSubject = context.getResources().getString(R.string.share_subject);

                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\n\n" +
                        selectedProduct.getName() + "\n" + selectedProduct.getWebUrl());
                // Writes the URL being shared to the log at warning level.
                RLog.w("PRODUCT WEB URL", selectedProduct.getWebUrl());

                context.startActivity(Intent.createChooser(intent, "SHARE VIA"));
            }
        });

        // choose your size
        holder.chooseSizeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

               final Product selectedProduct = lookDetailProducts.get(position);

                // Unlike the add-to-bag path, a pick here only stores the size on the product and
                // updates the row. Because the size lives on the Product, a later add-to-bag tap
                // on this row adds it straight away without asking again.
                showSizePickerForItems(selectedProduct.getSizesForProduct(), new DialogListFragmentListener() {
                    @Override
                    public void dialogListItemSelectedAtIndex(int index) {

                        // Set the Size and update the text box
                        String chosenSize = selectedProduct.getSizesForProduct().get(index);

                        selectedProduct.setSize(chosenSize);
                        holder.chooseYourSizeTextView.setText(chosenSize);
                        holder.chooseSizeImageView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        ActivityUtils.setupTextViewFont(this.context, row);

        return row;
    }

    /**
     * Show a pop up dialog to pick size.
     */
    private void showSizePickerForItems(ArrayList<String> sizes, DialogListFragmentListener listener) {
        // The dialog gets the size labels and the callback that runs when one is picked.
        ListDialogFragment sizesDialogList = ListDialogFragment.newInstance(sizes, listener);

        // Dialogs need the activity's fragment manager, so this cast requires the adapter's
        // context to be an Activity.
        FragmentManager fm = ((Activity) this.context).getFragmentManager();
        sizesDialogList.show(fm, "Sizes Fragment Dialog");
    }

    /**
     * Add the current product in list to the bag.
     */
    private void addProductToBag(Product selectedProduct) {
        // Add to basket
        Basket.addProductToMyBag(selectedProduct);

        // update header
        HeaderView.updateBagCounter((Activity) context);

        // Modal alert
        String message = "The " + selectedProduct.getName() + " has been added to your bag";
        // The alert title comes from the my_bag string, and the message is built inline from the
        // product name.
        AlertFragment addedToBagAlert = AlertFragment.newInstance(context.getString(R.string.my_bag), message);
        addedToBagAlert.show(((Activity) context).getFragmentManager(), "AddedToBag");

        // Update cart quantity label on top
        Basket.getTotalProductQuantity();
        // Looked up in the hosting activity's layout, which must contain mybagQuantity. It is
        // hidden first and shown again only while Basket.size() is non-zero.
        TextView myBagQuantity = (TextView) ((Activity) this.context).findViewById(R.id.mybagQuantity);
        myBagQuantity.setTypeface(BaseApplication.getTypeface(this.context));
        myBagQuantity.setVisibility(View.GONE);
        if (Basket.size() != 0) {
            myBagQuantity.setVisibility(View.VISIBLE);
        }
        // Runs last, so the visibility it sets from the total quantity, and the number it writes,
        // are what the label keeps.
        updateBagIcon();
    }

    /**
     * Helper function to update the bag icon at the top of the screen on the right.
     */
    private void updateBagIcon() {
        TextView myBagQuantity = (TextView) ((Activity) this.context).findViewById(R.id.mybagQuantity);
        // When the total is 0 the label is hidden, but its text is still set, so it never keeps an
        // older number.
        int totalQuantity = Basket.getTotalProductQuantity();
        if (totalQuantity == 0) {
            myBagQuantity.setVisibility(View.GONE);
        } else {
            myBagQuantity.setVisibility(View.VISIBLE);
        }
        // Joining with an empty string turns the int into its decimal text; for example, 3 becomes
        // "3".
        myBagQuantity.setText("" + totalQuantity);
    }

    /**
     * View holder.
     */
    static class ViewHolder {
        ImageView productImage;
        TextView productNameTextView;
        TextView productWasPrice;
        TextView productNowPrice;
        /**
         * Visible only while the bound product has no size; a size picked in either dialog hides
         * it.
         */
        ImageView chooseSizeImageView;
        ImageView colorSwatchImageView;
        ImageView sizeGuideImageView;
        Button addToBagButton;
        ImageButton addToListButton;
        ImageButton shareButton;
        TextView moreInfoTextView;
        /**
         * Tapping anywhere in this layout opens the size picker, and a pick there does not add to
         * the bag.
         */
        RelativeLayout chooseSizeLayout;
        TextView chooseYourSizeTextView;
    }

}
