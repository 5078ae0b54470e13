/*
 * Binds a product list to list rows, and for lists longer than ten products adds one extra final
 * row that scrolls the list back to the top. getCount decides whether that extra row exists, and
 * getView uses the position to choose between a product cell and the jump-to-top cell. Each
 * product cell gets its prices, image, tap-to-open-detail action and two buttons wired by the
 * private setup helpers. The adapter keeps the same list it hands to ArrayAdapter, so both read
 * the same contents.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolor.R;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;
import com.prinolor.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductAdapter extends ArrayAdapter<Product> {
	/**
	 * Kept as an Activity because getView and the click listeners use it to get the inflater, read
	 * resources and start activities.
	 */
	private final Activity context;
	private final ArrayList<Product> productList;

	/**
	 * Caches the row's child views once at inflation and is stored as the row's tag, so a recycled
	 * row skips the findViewById lookups.
	 */
	private class ViewHolder {
		public LinearLayout layoutProductContainer, layout_jumpToTop;
		public ImageButton jumpToTopButton;
		public TextView title;
		public TextView wasPrice;
		public TextView nowPrice;
		public ImageView imageView;
	}

	public ProductAdapter(Activity context, ArrayList<Product> productList) {
		super(context, R.layout.product_list_cell, productList);
		this.context = context;
		this.productList = productList;
	}

	public View getView(int position, View view, ViewGroup parentListView) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;

		// A row is inflated only when the ListView offers no recycled view; otherwise the holder
		// is read back from the tag set below.
		if (view == null) {
			view = inflater.inflate(R.layout.product_list_cell, null, true);
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) view.findViewById(R.id.nameOfProduct);
			viewHolder.wasPrice = (TextView) view.findViewById(R.id.wasPricePLP);
			viewHolder.nowPrice = (TextView) view.findViewById(R.id.nowPricePLP);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageDipslayPLP);

			viewHolder.layoutProductContainer = (LinearLayout) view.findViewById(R.id.layout_productContainer);

			viewHolder.layout_jumpToTop = (LinearLayout) view.findViewById(R.id.layout_jumpToTop);
			viewHolder.jumpToTopButton = (ImageButton) view.findViewById(R.id.button_jumpToTop);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A position at or past the list size only comes from the extra row added in getCount. For
		// example, 12 products give a count of 13, and position 12 shows the jump-to-top cell.
		if (position < productList.size()) {
			Product product = productList.get(position);
			String name = product.getName();
			String was = product.getWasPriceAsString();
			String now = product.getNowPriceAsString();
			String imageUrl = product.getImage();

			// Both layouts get their visibility set on every bind because a recycled row may last
			// have been the jump-to-top cell.
			viewHolder.layoutProductContainer.setVisibility(View.VISIBLE);
			viewHolder.layout_jumpToTop.setVisibility(View.GONE);

			ImageViewHelper.prepareImageView(context, viewHolder.imageView, imageUrl);

			// Setup dynamic values for product listing cell
			viewHolder.title.setText(name);
			viewHolder.wasPrice.setText(was);
			viewHolder.nowPrice.setText(now);

			// Setup default text color
			viewHolder.nowPrice.setTextColor(context.getResources().getColor(R.color.product_textcolor));

			// Setup strike through for was price in case there's a
			// discount
			viewHolder.wasPrice.setPaintFlags(viewHolder.wasPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Handle visibility for discounted price
			if (product.getWasPrice() == product.getNowPrice()) {
				// Equal prices mean no discount, so the struck-through was-price is hidden. The
				// now-price colour was reset above, so a recycled row from a discounted product
				// does not stay red.
				viewHolder.wasPrice.setVisibility(View.GONE);
				viewHolder.nowPrice.setGravity(Gravity.CENTER);
			} else {
				viewHolder.wasPrice.setVisibility(View.VISIBLE);
				viewHolder.nowPrice.setGravity(Gravity.RIGHT);
				viewHolder.nowPrice.setTextColor(context.getResources().getColor(R.color.product_discount_red));
				viewHolder.nowPrice.setGravity(Gravity.LEFT);
			}

			// Listeners are attached again on every bind so that they capture this position's
			// product and not the one a recycled row showed before.
			setupAddToNotebookButton(view, product);
			setupShareButton(view, product);

			// Tapping the product area opens the detail page for this product's primary key.
			viewHolder.layoutProductContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = Product.getIntentForProductDetailPage(v.getContext(), product.getPrimaryKey());
					context.startActivity(intent);
				}
			});

		} else {

			viewHolder.layoutProductContainer.setVisibility(View.GONE);
			viewHolder.layout_jumpToTop.setVisibility(View.VISIBLE);

			// Assumes the adapter is attached to a ListView, since the parent is cast to one for
			// the scroll.
			final ListView listView = (ListView) parentListView;
			viewHolder.jumpToTopButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					listView.smoothScrollToPosition(0);
				}
			});

		}

		// Fonts are applied to the whole row after its texts are set.
		ActivityUtils.setupTextViewFont(context, view);

		return view;

	}

	/**
	 * Ten products give ten rows, and eleven products give twelve, the last one being the
	 * jump-to-top row.
	 */
	@Override
	public int getCount() {
		// An extra "jump to top" row is appended to longer lists
		if (productList.size() > 10) {
			return productList.size() + 1;
		} else {
			return productList.size();
		}
	}

	/**
	 * Sets up the button that adds this product to the notebook, or tells the
	 * user it is already there.
	 * 
	 * @param cellView
	 *            - the list cell containing the button
	 * @param product
	 *            - {@link Product}
	 */
	private void setupAddToNotebookButton(View cellView, final Product product) {
		// Notebook membership is checked at tap time, not at bind time, so a second tap on the
		// same product gets the already-added message.
		final View.OnClickListener notebookListener = new View.OnClickListener() {
			public void onClick(View view) {
				Resources res = context.getResources();
				boolean isInNotebook = Notebook.isProductInNotebook(product);
				if (isInNotebook) {
					Toast.makeText(context, res.getString(R.string.notebook__already_message), Toast.LENGTH_LONG).show();
				} else {
					Notebook.addProductToNotebook(product);
					// The notebook message is a format string that is filled in with the product
					// name.
					Toast.makeText(context, String.format(res.getString(R.string.notebook_message), product.getName()),
							Toast.LENGTH_LONG).show();
				}
			}

		};
		cellView.findViewById(R.id.plp_add_to_notebook).setOnClickListener(notebookListener);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent with a subject, and text made of the share message, a
	 * blank line, the product name and its web URL. It opens a chooser, then logs an analytics
	 * event in the Social domain with the type, URL and message.
	 */
	private void setupShareButton(View cellView, final Product product) {
		View.OnClickListener shareButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Resources res = context.getResources();

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String shareMessage = res.getString(R.string.share_message);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.share_subject));

				String shareText = res.getString(R.string.share_message) + "\n\n" + product.getName() + "\n"
						+ product.getWebUrl();
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

				RLog.w("PRODUCT WEB URL", product.getWebUrl());

				// The event below is logged as soon as the chooser starts, whether or not the user
				// finishes sharing.
				context.startActivity(Intent.createChooser(sendIntent, "SHARE VIA"));

				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("type", "text/plain");
				eventParams.put("url", product.getWebUrl());
				eventParams.put("message", shareMessage);
				TrackingFlurryHelper.logEvent("SharedViaShareIntent", eventParams, TrackingFlurryHelper.Domain.Social);
			}
		};
		cellView.findViewById(R.id.plp_share_product).setOnClickListener(shareButtonClickListener);
	}

}
