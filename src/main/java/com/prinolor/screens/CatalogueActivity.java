/*
 * Shows the child categories of a category, the products of a category with no children, or the
 * products that match a search phrase, all read from the local database. onCreate reads string
 * intent extras and picks search mode or category mode. It fills the shared lists and then binds
 * the adapters. loadChildCategoriesOrProducts either fills three parallel category lists or fills
 * productList and sets loadProducts. setupAdapter uses that flag to choose between the product
 * grid and the category list. The grid and list buttons, the filter panel and the search field
 * work on productList. The filter view reports back through the ProductFiltersResponder callbacks,
 * which keep isRefineOpen in step.
 */
package com.prinolor.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.CatalogueAdapter;
import com.prinolor.adapters.GridProductsAdapter;
import com.prinolor.adapters.ProductAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.JWCategory;
import com.prinolor.model.Product;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.views.HeaderView;
import com.prinolor.views.MainMenuView;
import com.prinolor.views.ProductFiltersView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CatalogueActivity extends ArcadiaListActivity implements ProductFiltersView.ProductFiltersResponder
{
    private ListView	catalogueListView;
    private TextView	noResultView;
    private GridView	productsGridView;
    
    private LinearLayout	footerLayout;
    private TextView	myBagQuantity;
    private EditText	searchTextField;
    
    private String		categoryName;
    private String		categoryId;
    private Integer		categoryPrimaryKey;
    /** The phrase of a search screen, searched again when the filters leave no product. */
    private String		searchPhrase;
    
    /**
     * True once productList holds products, from a search or from a category with no children;
     * setupAdapter then binds the grid instead of the category list.
     */
    private boolean		loadProducts	= false;
    private ArrayList<Product>	productList			= new ArrayList<Product>();
    /**
     * categoryList, categoryPKList and numberOfItemsList hold one entry per shown child category
     * at the same index, so they must be filled together.
     */
    private ArrayList<String>	categoryList			= new ArrayList<String>();
    private ArrayList<Integer>	categoryPKList			= new ArrayList<Integer>();
    private ArrayList<String>	numberOfItemsList			= new ArrayList<String>();

    private ImageView productGridButton;

    private ImageView productListButton;

    private ImageView myBagShop;

    private View filterOptionsButton;

    private ProductFiltersView filterOptionsView;

    /**
     * Intent extra keys; every value is passed as a String, and the primary key is parsed to an
     * int in onCreate.
     */
    public static final String CATEGORY_PRIMARY_KEY = "categoryPrimaryKey";
    public static final String CATEGORY_FROM = "categoryFrom";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String CATEGORY_ID = "categoryId";

    /**
     * Lets the refine button toggle the filter panel; the filter view callbacks also update it.
     */
    private boolean isRefineOpen = false;

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.catalogue);

		// Setup side menu
		MainMenuView mainMenuView = (MainMenuView) findViewById(R.id.left_drawer);
		mainMenuView.setupMainMenuView(
				(DrawerLayout) findViewById(R.id.drawer_layout),
				findViewById(R.id.header_view_main_menu_button));

		// The screen must be started with extras, since getExtras is used without a null check.
		Bundle extras = getIntent().getExtras();
		categoryName = extras.getString(CATEGORY_NAME);
		categoryId = extras.getString(CATEGORY_ID);
        String categoryPrimaryKey = extras.getString(CATEGORY_PRIMARY_KEY);

        // A missing or empty primary key extra leaves categoryPrimaryKey null.
        if (categoryPrimaryKey != null && categoryPrimaryKey.length() > 0)
        {
            this.categoryPrimaryKey = Integer.parseInt(extras
                    .getString(CATEGORY_PRIMARY_KEY));
        }

        // Only the string "true", in any case, turns on search mode; null or any other value gives
        // false.
        boolean isForSearch = Boolean.parseBoolean(extras.getString("isForSearch"));
		// This local shadows the field, which is set only when the phrase is non-empty.
		String searchPhrase = extras.getString("phrase");
		trackingName = categoryName;

		// The list is emptied before initializeViews, which hides the filter button while
		// productList is empty.
		clearProductList();
		initializeViews();
		// Must come after initializeViews, because it attaches listeners to the grid and list
		// views.
		pauseListener();

		if (isForSearch)
		{
			GATrackingHelper.trackShopSearchStarted();

			// Search mode always shows products; with an empty phrase nothing is searched, the
			// list stays empty and the no-result text shows.
			this.loadProducts = true;
			if (searchPhrase != null && searchPhrase.length() > 0)
			{
				this.searchPhrase = searchPhrase;
				searchForProducts(searchPhrase);
				GATrackingHelper.trackShopSearchPhrase(searchPhrase);
			}
		}
		else
		{
			if (this.categoryPrimaryKey != null)
                this.categoryPrimaryKey = Integer.parseInt(extras
                        .getString(CATEGORY_PRIMARY_KEY));
            else
			{
				// Without a primary key extra, or with an empty one, -1 is used as the parent key when
				// no category id is given.
				this.categoryPrimaryKey = -1;
			}
			// Must run after initializeViews, because it sets the no-result view and the filter
			// views.
			loadChildCategoriesOrProducts();

			HeaderView.setupHeaderView(this, categoryName);
		}

		setupClickListeners();
		// Runs after loading, because it reads loadProducts and the size of productList.
		setupAdapter(isForSearch);
		ActivityUtils.setupTextViewFont(this, findViewById(R.id.content_frame));
    }

	@Override
    protected void onPause()
	{
		super.onPause();
		// Stops pending image loads while the screen is not in front.
		ImageLoader.getInstance().stop();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Frees the image loader's memory cache when the system runs low on memory.
		ImageLoader.getInstance().clearMemoryCache();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the side menu is open, close it. Otherwise, just behave as intended.
            if(getMainMenuView() != null && getMainMenuView().isDrawerOpen())
            {
                getMainMenuView().closeMainMenuDrawer();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        // Any other key is consumed here
        return true;
    };
	
    private void setupAdapter(boolean isForSearch)
    {
        // In category mode this is overridden below, because toggleVisibility hides noResultView
        // again.
        if (productList.size()==0)
        {
            noResultView.setVisibility(View.VISIBLE);
        }
        else{
            noResultView.setVisibility(View.GONE);
        }
        if (loadProducts)
        {
            productsGridView.setAdapter(new GridProductsAdapter(this, productList));
        }
        else
        {
            // The footer is hidden for a plain category list, but stays visible in search mode.
            if (!isForSearch)
                footerLayout.setVisibility(View.GONE);

            // CatalogueAdapter takes arrays, so the three lists are converted with their indexes
            // kept aligned.
            String[] categoryStringList = categoryList.toArray(new String[categoryList.size()]);
            String[] numberStringItemList = numberOfItemsList.toArray(new String[numberOfItemsList.size()]);
            Integer[] categoryPKCollection = categoryPKList.toArray(new Integer[categoryPKList.size()]);

            toggleVisibility(catalogueListView);

            CatalogueAdapter adapter = new CatalogueAdapter(this, categoryName, categoryStringList, numberStringItemList, categoryPKCollection);
            catalogueListView.setAdapter(adapter);
        }

    }

	private void setupClickListeners()
    {
        productGridButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the current productList as a grid, including any filtered list, with a new
                // adapter on each tap.
                toggleVisibility(productsGridView);
                productsGridView.setAdapter(new GridProductsAdapter(CatalogueActivity.this, productList));
            }
        });
        productListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility(catalogueListView);
                // Replaces whatever adapter the list view holds, including the category adapter,
                // with a product adapter.
                catalogueListView.setAdapter(new ProductAdapter(CatalogueActivity.this, productList));
            }
        });
        myBagShop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), MyBagActivity.class);
                startActivity(intent);
            }
        });

		filterOptionsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!isRefineOpen) {
					// Passes the current productList, so opening the panel after a filter works on
					// the filtered list.
					filterOptionsView.displayFilterOptions(CatalogueActivity.this, productList);
					isRefineOpen = true;
				} else {
					filterOptionsView.dismissFilterOptions();
					isRefineOpen = false;
				}
			}
		});

        findViewById(R.id.catalogue_scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides all three content views, shows the given one and highlights its button; a null view
     * leaves all of them hidden.
     */
    private void toggleVisibility(View view)
    {
        catalogueListView.setVisibility(View.GONE);
        productsGridView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);

        if(view != null){
            view.setVisibility(View.VISIBLE);
            // Both icons are reset first, so only the button for the visible view is shown as
            // selected.
            productGridButton.setImageResource(R.drawable.plp_grid);
            productListButton.setImageResource(R.drawable.plp_landscape);
            if(view == productsGridView){
                productGridButton.setImageResource(R.drawable.plp_grid_selected);
            }else if(view == catalogueListView){
                productListButton.setImageResource(R.drawable.plp_landscape_selected);
            }
        }
    }

	private void initializeViews()
	{
		footerLayout = (LinearLayout) findViewById(R.id.footerLayoutInclude);

        productGridButton = (ImageView) findViewById(R.id.productGridButton);
        productListButton = (ImageView) findViewById(R.id.productListButton);

        myBagShop = (ImageView) findViewById(R.id.mybag);
        filterOptionsButton = findViewById(R.id.refineButtonLayout);
		// The category and product list is the ListView supplied by ArcadiaListActivity.
		catalogueListView = getListView();
        productsGridView = (GridView) findViewById(R.id.catalogueGridView);
		myBagQuantity = (TextView) findViewById(R.id.mybagQuantity);
		myBagQuantity.setTypeface(BaseApplication.getTypeface(this));
        myBagQuantity.setVisibility(View.GONE);
        // The bag badge appears only when the basket is not empty.
        if(Basket.size() != 0) {
            myBagQuantity.setVisibility(View.VISIBLE);
            updateMyBagIcon();
        }
		
		noResultView = (TextView) findViewById(R.id.noResultsTextView);

        // The grid is the default view until a load or a button changes it.
        toggleVisibility(productsGridView);

		filterOptionsView = (ProductFiltersView) findViewById(R.id.filtersView);
		// productList has just been cleared in onCreate, so the button starts hidden; loads and
		// searches set it again.
		filterOptionsButton.setVisibility(productList.isEmpty() ? View.GONE : View.VISIBLE);

        searchTextField = (EditText) findViewById(R.id.catalogue_search_edittext);
        searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String searchText = searchTextField.getText().toString();

                    // A search starts a new instance of this screen in search mode instead of
                    // searching in place; the primary key "0" lets onCreate parse it.
                    Intent intent = new Intent(CatalogueActivity.this, CatalogueActivity.class);
                    intent.putExtra("isForSearch", "true");
                    intent.putExtra("phrase", searchText);
                    intent.putExtra(CATEGORY_PRIMARY_KEY, "0");
                    startActivity(intent);
                    handled = true;
                }
                // Any other editor action returns false and is left to default handling.
                return handled;
            }
        });
    }

	private void pauseListener()
	{
		// Image loading pauses only during flings, not during normal scrolling; both views share
		// one listener.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = true;
		PauseOnScrollListener onScrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);

		productsGridView.setOnScrollListener(onScrollListener);
		catalogueListView.setOnScrollListener(onScrollListener);
	}

	@Override
	public void applyFilterChanges(ArrayList<Product> filteredProductList) {
		
		// A null or empty filter result restores the list by reloading from the database, or by
		// searching again on a search screen.
		if (filteredProductList != null && !filteredProductList.isEmpty()) {
			// productList now refers to the filtered list, which the grid, list and filter buttons
			// then use.
			productList = filteredProductList;
		} else if (searchPhrase != null) {
			// With no filter result on a search screen, the phrase is searched again and the
			// filter lists are reset.
			searchForProducts(searchPhrase);
			filterOptionsView.clearFiltersListAdapters();
		} else {
			loadChildCategoriesOrProducts();
		}
		
		// After any filter change the grid is shown, whatever view was active before.
		toggleVisibility(productsGridView);
		
		// Both adapters are rebound, so the list view also switches to products.
		reloadAdapters();
	}

	@Override
	public void filtersViewDidClose() {
		isRefineOpen = false;
	}

	@Override
	public void filtersViewDidOpen() {
		isRefineOpen = true;
	}

    public void searchForProducts(String phrase)
    {
        clearProductList();

        DatabaseController mDbController = new DatabaseController();

        mDbController.open();

        // productList is replaced by the database result, not merged with the old list.
        productList = mDbController.getProductsForSearchTerm(phrase);

        mDbController.close();

		Map<Integer, String> values = new HashMap<Integer, String>();
		values.put(1, phrase);

		String count;
		// The count is the number as text, so 12 results give "12"; no results give "zero".
		if (productList.size() > 0)
		{
			count = String.valueOf(productList.size());
		}
		else
		{
			count = "zero";
		}
		values.put(2, count);

		// Flurry //
		Map<String, String> flurryValues = new HashMap<String, String>();
		flurryValues.put("searchTerm", phrase);
		// The Flurry event records only the search term, not the result count.
		TrackingFlurryHelper.logEvent("ProductSearch.Started", flurryValues, TrackingFlurryHelper.Domain.Engagement);

		// Filtering is offered only when the search found products.
		filterOptionsButton.setVisibility(productList.isEmpty() ? View.GONE : View.VISIBLE);

        reloadAdapters();
    }

    public void loadChildCategoriesOrProducts()
    {
		// The controller is closed on every path, including the early return below.
		DatabaseController mDbController = new DatabaseController();
		mDbController.open();
        Cursor cursor;
        int childPrimaryKeyToLoadFrom;

        // A category id takes precedence over the primary key extra.
        if(categoryId != null && categoryId.length() > 0)
        {
			// 2. Get the parent primary key from the ID
			cursor = mDbController.getCategoryPKAndNameWithCategoryId(categoryId);

			// An id that matches no category opens the root categories screen and returns without
			// loading anything.
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// 3. Set the primaryKey from the returned category.
				childPrimaryKeyToLoadFrom = cursor.getInt(cursor.getColumnIndex("Z_PK"));

				// 4. Set the parent category to the correct name.
				this.categoryName = cursor.getString(cursor.getColumnIndex("ZNAME"));
				cursor.close();
			}
			else
			{
				if (cursor != null)
					cursor.close();
				mDbController.close();
				Intent intent = new Intent(this, ShopRootCategoriesActivity.class);
				startActivity(intent);
				return;
			}
		}
        else
        {
            // 2. If there is no ID, load from primary key
            childPrimaryKeyToLoadFrom = categoryPrimaryKey;
        }
        
        // 1. Load the children of this parent
        cursor = mDbController.getChildCategoriesForParentPK(childPrimaryKeyToLoadFrom);

        // A category with no children is a leaf, so its products are loaded instead.
        if (cursor.getCount() == 0) // If there are no children
        {
        	cursor.close();
        	
    		if(categoryId != null && categoryId.length() > 0)
    		{
    			// Get the products for this category
                // If there is an ID, load by ID
    			productList = mDbController.getProductsForCategoryId(categoryId);
    		}
            else
    		{
                // If there isn't an ID, load by primary key
    			productList = mDbController.getProductsForMatchingCategoryPK(childPrimaryKeyToLoadFrom);
    		}

            // Building product list, turn loadProducts flag to true
            loadProducts = true;
            // The no-result text shows only when the leaf category has no products.
            noResultView.setVisibility(productList.isEmpty() ? View.VISIBLE : View.GONE);
            filterOptionsButton.setVisibility(productList.isEmpty() ? View.GONE : View.VISIBLE);
			// Filter lists are reset, so options from an earlier list are not kept.
			filterOptionsView.clearFiltersListAdapters();

        }
        else // If there are children
        {
            // Each child row is read in turn, and its product count takes one more database query.
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                // Building category list
                int categoryPrimaryKey = cursor.getInt(cursor.getColumnIndex("Z_PK"));

                int productCount = mDbController.getCountForDecendentProductsForCategory(categoryPrimaryKey);

                JWCategory category = new JWCategory(cursor);
                // Categories not marked for display are skipped, so none of the three lists gets
                // an entry for them.
                boolean displayCategory = category.isCategoryForDisplay();

                if(displayCategory)
                {
                    // A count of 0 shows as an empty string, and 7 shows as "7".
                    String number = "";
                    if (productCount > 0)
                    {
                        number = number + productCount;
                    }

                    numberOfItemsList.add(number);
                    categoryList.add(cursor.getString(cursor.getColumnIndex("ZNAME")));
                    categoryPKList.add(cursor.getInt(cursor.getColumnIndex("Z_PK")));
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
        mDbController.close();
    }

    private void updateMyBagIcon(){
        myBagQuantity.setVisibility(View.VISIBLE);
        // Shows Basket.getTotalProductQuantity as text, which may differ from Basket.size.
        myBagQuantity.setText(""+Basket.getTotalProductQuantity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on return, for example after the bag screen changed the basket.
        if(Basket.size() != 0) {
            myBagQuantity.setVisibility(View.VISIBLE);
            updateMyBagIcon();
        }else{
            myBagQuantity.setVisibility(View.GONE);
        }
    }

	private void clearProductList()
	{
		productList.clear();
	}

	private void reloadAdapters()
    {
        // Binds productList to both views, so the list view's category adapter is replaced.
        productsGridView.setAdapter(new GridProductsAdapter(this, productList));
        catalogueListView.setAdapter(new ProductAdapter(this, productList));
	}

}
