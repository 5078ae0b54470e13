/*
 * Shows one product's detail screen, backed by the local database and the shared Basket and
 * Notebook stores. On creation it loads the chosen product and its same-style variants, then wires
 * the static header, menu and buttons before filling the product-specific views. All listeners
 * read the `product` field when they fire. Choosing a colour swatch swaps that field for another
 * variant, so each button acts on the variant now on screen. Size choice is written both into the
 * product and into `selectedSize`. Adding to the bag updates Basket first, then the header
 * counter, the popup and the bag badge.
 */
package com.prinolor.screens;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.GalleryAdapter;
import com.prinolor.adapters.ProductColorsGridAdapter;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;
import com.prinolor.views.ArcadiaGallery;
import com.prinolor.views.HeaderView;
import com.prinolor.views.MainMenuView;
import com.prinolor.views.WrappingGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 
 * Arcadia Implementation:
 * 
 * When building this view, setupProductUI: this top level construction of creating each aspect of the product detail page
 * calls other methods for each required view, which are: setupDescriptionView(), setupImageGallery, setupProductWasNowPricesViews,
 * setupProductSizesViews, setupAddToBagButton, setupAddToNotebookButton, setupColorsGridView.
 * 
 * setupProductUI() is called when the activity is created and whenever another product is picked
 * from the color selection grid view on the product detail page.
 * 
 * The actual PDP layout is never re-inflated; only particular views within the page are updated.
 * 
 * */

public class ProductDetailPageActivity extends ArcadiaActivity {
	
	

	private static final String TAG = ProductDetailPageActivity.class.getSimpleName();

	/**
	 * Not read by any code in this class.
	 */
	private static final int MAX_NUM_SIZES = 8; // max number of sizes

	// UI Components
	private TextView productTitleTextView, productWasPriceTextView, productNowPriceTextView;
	private TextView chooseYourSizeTextView;
	private Button addToBagButton;
	private TextView myBagQuantity; // Text showing the quantity of items in the bag

	private RelativeLayout blackOverlayView;
	/**
	 * One dot per gallery image, rebuilt by setupImageGallery. The gallery's selection listener
	 * recolours them by index, so the length must match the adapter's image count.
	 */
	private TextView[] galleryDotViewsArray;
	private int galleryDotsCount;
	private ArcadiaGallery gallery;


	/**
	 * Each page has its own lists. setupProductUI clears them each time a product is shown, and
	 * setupImageGallery replaces normalImagesList with the product's own list.
	 */
	private ArrayList<String> skusStateList 	= new ArrayList<String>();
	private ArrayList<String> imagesList = new ArrayList<String>();
	private ArrayList<String> largeImagesList = new ArrayList<String>();
	private ArrayList<String> normalImagesList = new ArrayList<String>();
	
	/**
	 * Screen position of the size selector, captured in onWindowFocusChanged. While it is still
	 * null, taps on the size selector do nothing.
	 */
	private Point pointOnScreen;

	/**
	 * Reset to false on every resume.
	 */
	private boolean addToBagPressed = false;

	// Current product
	private Product product;
	/**
	 * Text for the size label: a picked size, Product.SIZE_ONE, "OUT OF STOCK" or the localized
	 * "choose" string. setupProductSizesViews compares against the first two literally.
	 */
	private String 	selectedSize;

	// Products sharing the current product's style
	private ArrayList<Product> products 			= new ArrayList<Product>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActivity();
	}
	
	@Override
	protected void onResume() {
		// Returns the gallery to the first image whenever the screen comes back into view.
		// Refreshes the bag badge, which may have changed on another screen.
		super.onResume();
		if (gallery != null)
			gallery.setSelection(0);
		updateMyBagIcon(); 
		addToBagPressed = false;
	}

	private void setupActivity() {
		// The launching intent must carry extras; getInt yields 0 when "productPrimaryKey" is
		// absent.
		Bundle extras = getIntent().getExtras();
		int productPrimaryKey = extras.getInt("productPrimaryKey");	
		
		// Order matters here. This call sets `product`, which setupTracking reads next. setupUI
		// finds the views that setupProductUI fills, so it must run before it.
		buildProductsListWithSameProductStyle(productPrimaryKey);
		setupTracking();
		setupImageScrollerTooltip();
		setupUI();
		setupProductUI();
	}
	
	private void setupTracking() {
		String title = product.getName();
		trackingName = title;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("product", product.getName());		
		// Logs one Flurry "ProductViewed" event per creation, keyed by product name. Swatch
		// changes log only to GA.
		TrackingFlurryHelper.logEvent("ProductViewed", parameters, TrackingFlurryHelper.Domain.Engagement);	
	}
	
	private void setupImageScrollerTooltip() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		final String TOOLTIP_SHOWS = "tooltip_shows";
		// Counts how many times the hint has been shown, across launches. Values 0 and 1 show it
		// and store 1 and 2, so it appears at most on the first two creations. From 2 upward
		// nothing happens.
		Integer tooltip_shows = sharedPreferences.getInt(TOOLTIP_SHOWS, 0);
		if (tooltip_shows == 0 || tooltip_shows == 1) {
			displayToastHoldOnImage();
			prefEditor.putInt(TOOLTIP_SHOWS, tooltip_shows + 1);
			// Apply the edits!
			prefEditor.commit();
		}
	}

	private void setupProductUI() {
		// Clears the per-product lists so a variant picked from the swatches starts fresh. Each
		// setup call after the title then overwrites its own views for the current `product`.
		skusStateList.clear(); 
		imagesList.clear();
		largeImagesList.clear();
		normalImagesList.clear();
		
		productTitleTextView.setText(product.getName());
		
		setupDescriptionView();
		setupImageGallery();
		setupProductWasNowPricesViews();
		setupProductSizesViews();
		setupAddToBagButton();
		setupAddToNotebookButton();
		setupColorsGridView();
	}

	private void setupUI() {
		// Runs once per activity. Every view field below is looked up here and reused by later
		// product swaps.
		setContentView(R.layout.product_detail_page);
		MainMenuView mainMenuView = (MainMenuView)findViewById(R.id.left_drawer);
		mainMenuView.setupMainMenuView((DrawerLayout)findViewById(R.id.drawer_layout), findViewById(R.id.header_view_main_menu_button));
		String title = getResources().getString(R.string.pdptitle);
		HeaderView.setupHeaderView(this, title);
		
	
		selectedSize = getResources().getString(R.string.choose);
		productTitleTextView		= 	(TextView) findViewById(R.id.productTitlePDP);
		productWasPriceTextView		= 	(TextView) findViewById(R.id.productWasPricePDP);
		productNowPriceTextView		= 	(TextView) findViewById(R.id.productNowPricePDP);
		addToBagButton 				= 	(Button) findViewById(R.id.pdp_add_to_bag_button);
		chooseYourSizeTextView 		= 	(TextView) findViewById(R.id.chooseYourSizePDP);
		
		chooseYourSizeTextView.setTypeface(BaseApplication.getTypeface(this));
		productTitleTextView.setTypeface(BaseApplication.getTypeface(this));
		productWasPriceTextView.setTypeface(BaseApplication.getTypeface(this));
		productNowPriceTextView.setTypeface(BaseApplication.getTypeface(this));
		addToBagButton.setTypeface(BaseApplication.getTypeface(this));
		
		myBagQuantity = (TextView) findViewById(R.id.mybagQuantity);
		myBagQuantity.setTypeface(BaseApplication.getTypeface(this));
		myBagQuantity.setVisibility(View.GONE); //Set to GONE by default, only shown when the bag is not empty
		if (Basket.size() != 0) {
			myBagQuantity.setVisibility(View.VISIBLE);
			updateMyBagIcon();
		}
		
		blackOverlayView = (RelativeLayout) findViewById(R.id.blackOverlayMyBag);
		blackOverlayView.setVisibility(View.GONE);	
		// Tapping the overlay dismisses it. This class only ever hides the overlay.
		blackOverlayView.setOnClickListener(new View.OnClickListener() 
		{
    		  @Override
    		  public void onClick(View arg0) 
    		  {
    			  blackOverlayView.setVisibility(View.GONE);
    		  }
    	});

		gallery = (ArcadiaGallery) findViewById(R.id.gallery);
		
		// These buttons are wired once because their listeners read `product` when clicked, not
		// when wired.
		setupShareButton();
		setupSizeGuideButton();
		setupSizeSelectButton();
		setupDeliveriesReturnsButton();

		//Set all generic textviews on this view to use custom font
		ActivityUtils.setupTextViewFont(this, findViewById(R.id.mainPDP));
	}

	private void setupDescriptionView() {

		// The layout may provide this view as a TextView or as a WebView, so both forms are
		// handled.
		View descView = findViewById(R.id.productDescriptionTV);
		
		if (descView instanceof TextView) {
			((TextView)descView).setTypeface(BaseApplication.getTypeface(this));
		}
		
		if (descView instanceof TextView) {
			TextView productDescriptionTextView = (TextView) descView;
			// Html.fromHtml turns the description markup into styled text. LinkMovementMethod
			// makes the links in it tappable.
			productDescriptionTextView.setText(Html.fromHtml(product.getDescription()));
			productDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else if (descView instanceof WebView) {
			WebView productDescriptionWebView = (WebView) descView;
			// The WebView form renders the raw HTML description directly.
			productDescriptionWebView.loadData(product.getDescription(), "text/html", "utf-8");
		}
		
	}

	private void setupProductWasNowPricesViews() {
		
		String was = product.getWasPriceAsString();
		String now = product.getNowPriceAsString();
		
		// Set values in a views
		productWasPriceTextView.setText(was);
		productNowPriceTextView.setText(now);
		
		// Set now prices color to default and strike through the old price
		productNowPriceTextView.setTextColor(getResources().getColor(R.color.product_textcolor));
		// Ors the flag into the existing paint flags so other flags survive, and repeated calls
		// leave it set.
		productWasPriceTextView.setPaintFlags(productWasPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 

		// Set price view visual attributes according to promotions
		if (product.getWasPrice() == product.getNowPrice()) {
			productWasPriceTextView.setVisibility(View.GONE); // Not promotion: hide WAS view
			productNowPriceTextView.setGravity(Gravity.CENTER); // Not promotion: Center NOW view
		} else {
			productWasPriceTextView.setVisibility(View.VISIBLE);
			productNowPriceTextView.setGravity(Gravity.RIGHT);
			productNowPriceTextView.setTextColor(getResources().getColor(R.color.product_discount_red));
			productNowPriceTextView.setGravity(Gravity.LEFT);
		}
	}

	private void setupProductSizesViews() {

		View view;
		TextView textView;
		
		// Update skus sizes in clothes or shoes section
		String sizes = product.getSizesForProductAsString();
		// An empty sizes string means out of stock. A string longer than 3 characters that starts
		// with SIZE_ONE or "000" is treated as one size. Strings of 3 characters or fewer never
		// take the second branch. In every other case selectedSize goes back to R.string.choose,
		// since a product picked from the colour swatches has no size chosen yet.
		if (sizes.length() == 0) {
			selectedSize ="OUT OF STOCK";
		}
		else if (sizes.length() > 3 
				&& (sizes.substring(0, 3).equals( Product.SIZE_ONE) ||
						sizes.substring(0, 3).equals("000"))) {
			selectedSize = Product.SIZE_ONE;
		}
		else {
			// The label and the picker arrow are as on first load, whatever the product shown
			// before had.
			selectedSize = getResources().getString(R.string.choose);
			chooseYourSizeTextView.setText(selectedSize);
			((ImageView)findViewById(R.id.chooseYourSizePDPImageView)).setImageResource(R.drawable.ic_down);
		}
		
		// Out of stock and one-size products both show their label and drop the down-arrow image.
		// An empty sizes string, for example, ends up showing "OUT OF STOCK".
		if (selectedSize.equals("OUT OF STOCK") 
				|| selectedSize.equals(Product.SIZE_ONE)) {
			chooseYourSizeTextView.setText(selectedSize); 
			view 						= (ImageView)findViewById(R.id.chooseYourSizePDPImageView);
			((ImageView)view).setImageDrawable(null);
			textView 					= (TextView) findViewById(R.id.chooseYourSizePDP);
			textView.setText(selectedSize);
		}
		
		// Sizes
		ArrayList<String> productSizes = product.getSizesForProduct();
		// Size pairs in case of shoes
		if (productSizes.contains("40") && productSizes.contains("6"))
		{
			// Create new single string ArrayList based on
			// shoeSizes ArrayList
			ArrayList<String> sizesArray = new ArrayList<String>();
			for (int i = 0; i < productSizes.size(); i += 2) {
				sizesArray.add(productSizes.get(i) + "_" + productSizes.get(i+1));
			}
		}		
	}

	private void setupImageGallery() {
		// Images
		normalImagesList = product.getPDPImageURLs();

		// Images dots
		LinearLayout mDotsLayout = (LinearLayout) findViewById(R.id.image_count);
		mDotsLayout.removeAllViews();
		
		// The dot count follows the image count of the product just shown. For example, 4 URLs
		// give 4 grey dots, replacing any dots left from the previous variant.
		galleryDotsCount = normalImagesList.size();
		galleryDotViewsArray = null; 
		galleryDotViewsArray = new TextView[galleryDotsCount];
		for (int i = 0; i < galleryDotsCount; i++) {
			galleryDotViewsArray[i] = new TextView(this);
			galleryDotViewsArray[i].setText(".");
			galleryDotViewsArray[i].setTextSize(45);
			galleryDotViewsArray[i].setTypeface(null, Typeface.BOLD);
			galleryDotViewsArray[i].setTextColor(Color.GRAY);
			mDotsLayout.addView(galleryDotViewsArray[i]);
		}

		gallery.setAdapter(new GalleryAdapter(this, normalImagesList));

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapter, View view, int pos, long id) {
				// Change dot colors
				Resources resources = getResources();
				for (int i = 0; i < galleryDotsCount; i++) {
					// Only the dot whose index equals the selected position gets the selected
					// colour; every other dot gets the unselected one.
					galleryDotViewsArray[i].setTextColor(resources.getColor(i == pos ? R.color.selected_gallery_dot
							: R.color.unselected_gallery_dot));
					galleryDotViewsArray[i].setTypeface(null, Typeface.BOLD);
				}
			}

			public void onNothingSelected(AdapterView adapter) {
			}
		});
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Put URLs into an array of Strings
				ArrayList<String> productImages = product.getPDPImageURLs(); 
				String[] imagesUrlArray = new String[productImages.size()];
				int i = 0;
				for (String imageUrl : productImages)
					imagesUrlArray[i++] = imageUrl;
				// Create intent and pass the array
				Intent intent = new Intent(getApplicationContext(),
						GalleryActivity.class);
				// GalleryActivity receives the full URL list plus the pressed position, so it can
				// open on the same image.
				intent.putExtra("largeImages", imagesUrlArray);
				intent.putExtra("selectedImageIndex", position);
				startActivity(intent);
				return false;
			}
		});
	}
	
	private void setupSizeGuideButton() {
		ImageView buttonSizeGuide = (ImageView) findViewById(R.id.buttonSizeGuide);
		buttonSizeGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), WebViewActivity.class);
				// Opens an in-app web page whose address comes from PropertiesFetcher.
				intent.putExtra("url", PropertiesFetcher.getSizeGuideUrl());
				startActivity(intent);
			}
		});
	}
	
	private void setupDeliveriesReturnsButton() {
		ImageView deliveriesReturnsButton = (ImageView) findViewById(R.id.pdp_delivery_and_returns);
		deliveriesReturnsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), WebViewActivity.class);
				intent.putExtra("url", PropertiesFetcher.getDeliveriesAndReturnsUrl());
				startActivity(intent);
			}
		});
	}
	/*
	 * setupSizeSelectButton:
	 * Handles behaviour when the size select button is clicked:
	 * shows a picker with the product's sizes.
	 */
	private void setupSizeSelectButton() {
		View sizeSelect = findViewById(R.id.chooseYourSizePDPLayout);
		sizeSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler does nothing until onWindowFocusChanged has set pointOnScreen.
				if (pointOnScreen != null) {
					final ArrayList<String> sizesList = product.getSizesForProduct();
					showSizePickerForItems(sizesList, new ListDialogFragment.DialogListFragmentListener() {
						
						@Override
						public void dialogListItemSelectedAtIndex(int index) {
							// The picker reports an index into the same list it was shown. The
							// size is stored on the product, echoed in the label, and the arrow
							// image is cleared.
							selectedSize = sizesList.get(index);
							product.setSize(selectedSize);
							chooseYourSizeTextView.setText(product.getSize());
							View sizeView = findViewById(R.id.chooseYourSizePDPImageView);
							((ImageView)sizeView).setImageDrawable(null);
						}
					});
				}
			}
		});
	}
	
	private void setupAddToBagButton() {
		addToBagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ArrayList<String> sizes = product.getSizesForProduct();
				// A non-empty size on the product means one was already picked, so the item goes
				// straight into the bag. Otherwise a size is chosen first. getSize must not return
				// null here.
				if (!product.getSize().isEmpty()) {
					addProductToMyBag();
				}
				else {
					handleSizePickingSelection(sizes);
				}
			}
		});
		// The button is disabled for out-of-stock products, so the handler above only runs for
		// items in stock.
		addToBagButton.setEnabled(product.isProductInStock());
	}
	
	private void handleSizePickingSelection(final ArrayList<String> sizes) {
		// With exactly one size there is nothing to ask. That size is selected, shown and added in
		// one step. With two or more, the picker opens and the add happens only after a choice.
		if (sizes.size() == 1) {
			selectedSize = sizes.get(0);
			product.setSize(selectedSize);
			chooseYourSizeTextView.setText(product.getSize());
			View view = findViewById(R.id.chooseYourSizePDPImageView);
			((ImageView)view).setImageDrawable(null);
			addProductToMyBag();
		}
		else {
			showSizePickerForItems(sizes, new ListDialogFragment.DialogListFragmentListener() {

				@Override
				public void dialogListItemSelectedAtIndex(int index) {
					selectedSize = sizes.get(index);
					product.setSize(selectedSize);
					chooseYourSizeTextView.setText(product.getSize());
					View view = findViewById(R.id.chooseYourSizePDPImageView);
					((ImageView)view).setImageDrawable(null);
					
					if (product.getSize().equals(Product.SIZE_ONE))
						product.setSize(Product.SIZE_ONE);
					else 
						product.setSize(product.getSize());
					// Adding runs only from this callback, so dismissing the picker without a
					// choice adds nothing.
					addProductToMyBag();
				}
			});
		}
	}
	
	private void setupAddToNotebookButton() {
		View.OnClickListener notebookListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each product is stored at most once. A repeat tap only shows the "already"
				// message.
				boolean productInNotebook = Notebook.isProductInNotebook(product);
				if(productInNotebook) {
					Toast.makeText(getApplicationContext(), getString(R.string.notebook__already_message), Toast.LENGTH_LONG).show();
				} else {
					Notebook.addProductToNotebook(product);
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.notebook_message), product.getName()), Toast.LENGTH_LONG).show();
				}
			}
		};
		findViewById(R.id.pdp_add_to_notebook_button).setOnClickListener(notebookListener);
	}
	
	private void setupShareButton() {
		View.OnClickListener shareButtonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Create share intent
		        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		    	String shareMessage = getResources().getString(R.string.share_message);
		        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
		        // The shared text is the share message, a blank line, the product name, and the
		        // product's web URL on the next line.
		        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + "\n\n" + product.getName() + "\n" + product.getWebUrl());
		        
		        RLog.w("PRODUCT WEB URL", product.getWebUrl());
                // Feed share intent to the system
		        startActivity(Intent.createChooser(shareIntent, "SHARE VIA"));
		        
		        //Log Share event to flurry
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("type", "text/plain");
				parameters.put("url", product.getWebUrl());
				parameters.put("message", shareMessage);
				TrackingFlurryHelper.logEvent("SharedViaShareIntent", parameters, TrackingFlurryHelper.Domain.Social);
			}
		};
		findViewById(R.id.pdp_shareProduct_button).setOnClickListener(shareButtonClickListener);
	}
	
	private Product fetchProductData(int productPrimaryKey) {
		// Opens a database connection only for this one lookup and closes it before returning the
		// full product.
		DatabaseController mDbController = new DatabaseController();
		mDbController.open();
		Product product = mDbController.getFullProductByProductPrimaryKey(productPrimaryKey);
		mDbController.close();
		return product;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Get view leftmost location for popup when required
		int[] location = new int[2];
		View sizeSelectImage = findViewById(R.id.chooseYourSizePDPLayout);
		sizeSelectImage.getLocationOnScreen(location);
		// A fresh Point is stored on every focus change, so it tracks where the size selector
		// currently sits on screen.
		pointOnScreen = new Point();
		pointOnScreen.x = location[0];
		pointOnScreen.y = location[1];
	}

	/**
	 * Show list Dialog with the given items
	 */
	private void showSizePickerForItems(final ArrayList<String> items, ListDialogFragment.DialogListFragmentListener listener) {
		// A new dialog is created for each request and bound to the given listener. That listener
		// decides what happens with the chosen index.
		ListDialogFragment sizesDialogList = 		null;
		sizesDialogList = ListDialogFragment.newInstance(items, listener);
	
		// Show dialog
		FragmentManager fm = getFragmentManager();
		sizesDialogList.show(fm, "Sizes Fragment Dialog");

	}

	/**
	 * Set selected clicked size in variation popup
	 * 
	 * @param selectedIndex
	 */
	private void setSelectedSize(int selectedIndex) {
		// The index refers to the product's own size list. The size becomes the product's size and
		// the label text, and the arrow image is removed.
		product.setSize(product.getSizesForProduct().get(selectedIndex));
		selectedSize = product.getSize();
		chooseYourSizeTextView.setText(product.getSize());
		// Clear background image
		View view = 			findViewById(R.id.chooseYourSizePDPImageView);
		((ImageView)view).setImageDrawable(null);
	}
	
	private void showAddedToBagPopup() {
		String message;
		String title;
		
		title = getString(R.string.my_bag);
		// The message names the current product, so after a swatch change it names the variant.
		message = "The " + product.getName() + " has been added to your bag";
		AlertFragment addedToBagAlert = AlertFragment.newInstance(title, message);
		addedToBagAlert.show(getFragmentManager(), "AddedToBag");
	}
	
	private void buildProductsListWithSameProductStyle(int productPrimaryKey) {
		// Clears earlier state so the lists reflect only the style of this primary key.
		product = null;
		products.clear();
		// Get data from database
		DatabaseController dbController = new DatabaseController();
		dbController.open();
		Cursor cursor = dbController.getProductsWithSameStyleRefAsProduct(productPrimaryKey);
		// On an empty cursor, isAfterLast is true straight away, so the loop body never runs and
		// `products` stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			Product newProduct = new Product(cursor, true);
			// Rows whose product ID equals "999999999", ignoring case, are kept out of the variant
			// list and therefore out of the swatch grid.
			if (!newProduct.getProductID()
					.equalsIgnoreCase("999999999")) {
				products.add(newProduct); 
			}
			cursor.moveToNext();
		}
		// The displayed product is loaded in full by its key, separately from the lighter rows
		// built from the cursor. The cursor is closed before the controller that produced it.
		product = dbController.getFullProductByProductPrimaryKey(productPrimaryKey);
		GATrackingHelper.trackProductViewed(product.getProductID());
		cursor.close();		
		dbController.close();
	}
		
	
	/**
	 * Update bag counter
	 */
	private void updateMyBagIcon() {
		// Set my bag quantity in view
		int quantity = Basket.getTotalProductQuantity();
		myBagQuantity.setVisibility(quantity == 0 ? View.GONE : View.VISIBLE);
		myBagQuantity.setText(quantity+"");
	}

	private void displayToastHoldOnImage() {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Hold on the Product Image for larger view", Toast.LENGTH_SHORT);

				View view = toast.getView();
				view.setBackgroundColor(Color.parseColor("#ffffff"));
				TextView v = (TextView) toast.getView().findViewById(
						android.R.id.message);
				v.setTypeface(BaseApplication.getTypeface(this));
				v.setTextColor(Color.parseColor("#111111"));
				// Places the hint at the top centre, 300 pixels down from the top edge.
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 300);
				toast.show();
	}

	private void addProductToMyBag() {
		// The Basket is updated first so that both counters below read the new total.
		Basket.addProductToMyBag(product);
		HeaderView.updateBagCounter(this);
		showAddedToBagPopup();
		updateMyBagIcon();
	}
	
	private void setupColorsGridView() {
		// Gift vouchers have no colour variants, so the swatch area is hidden.
		if(product.isAGiftVoucher()) {
			// Hide the colors container
			findViewById(R.id.layout_colorsContainer).setVisibility(View.GONE);
		}
		else {
			int numColumns = 6;
			int singleCellHeight = 60;
			
			WrappingGridView colors_container = (WrappingGridView) findViewById(R.id.colours_container);
			ArrayList<String> colorSwatchUrls = new ArrayList<String>();
			// Swatch URLs are built in the same order as `products`, so a tapped grid position
			// indexes the matching variant.
			for (Product product : products) {			
				colorSwatchUrls.add(product.getSwatchImageUrl());
			}
			int colorsGridViewHeight = 0;
			int numRows = 1;
			// Rows are the swatch count divided by 6, rounded up. For example, 13 swatches give
			// 2.17, so 3 rows and a height of 180. Six or fewer swatches stay at 1 row.
			if (colorSwatchUrls.size() > numColumns) {
				// Calculate number of rows necessary to show all items
				double rows = (double) colorSwatchUrls.size() / (double) numColumns;
				numRows = (int) Math.ceil(rows);
			}

			colorsGridViewHeight = numRows * singleCellHeight;
			colors_container.setAdapter(new ProductColorsGridAdapter(this, colorSwatchUrls));
			colors_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView a, View v, int position, long id) {

					int productPK = products.get(position).getPrimaryKey();
					// Tapping the swatch already on screen does nothing, which avoids a pointless
					// database read and rebuild.
					if (productPK == product.getPrimaryKey())
						return;
					// Get current product
					DatabaseController dbController = new DatabaseController();
					dbController.open();
					// Replaces the shared `product` field, so every listener wired earlier acts on
					// this variant from now on.
					product = dbController.getFullProductByProductPrimaryKey(productPK); 
					GATrackingHelper.trackProductVariantViewed(product.getProductID());

					dbController.close();
					// Setup all ui elements and variables accordingly to
					// selected product
					loadProductDetail();
				}
			});
		}
		
	}
	private void loadProductDetail() {
		// Rebuilds every product-dependent view for the newly chosen variant, including this
		// swatch grid and its adapter.
		setupProductUI();
	}
	
}
