/*
 * Shows the products the user has recently scanned, as either a grid or a list. On create it reads
 * the stored primary keys of scanned products and loads each product from the database into one
 * list. It then wires the header buttons and shows the grid. The grid and list adapters are both
 * built over that same list. Each toggle tap rebuilds its adapter, while toggleVisibility keeps
 * only one view shown and highlights the matching button icon.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.R;
import com.prinolor.adapters.GridProductsAdapter;
import com.prinolor.adapters.ProductAdapter;
import com.prinolor.baseactivity.ProductListActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Set;

public class RecentScanActivity extends ProductListActivity {

	
	
	/**
	 * Filled once during setup and handed to every adapter this screen creates, so the grid and
	 * list always show the same products.
	 */
	private ArrayList<Product> recentlyScannedProductList = new ArrayList<Product>();

	// UI
	private ListView recentlyScannedListView;
	private GridView productsGridView;
	private ImageView productGridButton;
	private ImageView productListButton;
	private TextView noResultView;
	private ImageView myBagShop;
	
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.catalogue);
		setup();
	}

	// ---------------------------------------
	// setup
	// ---------------------------------------
	
	private void setup() {
		// The list must be built before setupUI, which decides from its emptiness whether the
		// no-results text is shown.
		buildRecentlyScannedProductList();
		setupUI();
		setupClickListeners();
		setupAdapter();
	}
	
	private void setupUI() {
		recentlyScannedListView = this.getListView();
		productsGridView = (GridView) findViewById(R.id.catalogueGridView);
		productGridButton = (ImageView) findViewById(R.id.productGridButton);
		productListButton = (ImageView) findViewById(R.id.productListButton);
		noResultView = (TextView) findViewById(R.id.noResultsTextView);
		myBagShop =  (ImageView) findViewById(R.id.mybag);

		
		// The catalogue layout is reused here, so its refine bar and sub header are hidden.
		findViewById(R.id.refineButtonLayout).setVisibility(View.GONE);
		findViewById(R.id.catalogue_sub_header).setVisibility(View.GONE);
		noResultView.setVisibility(recentlyScannedProductList.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Hides the list, the grid and the no-results text, then shows viewToShow. It resets both
	 * toggle icons before selecting the one that matches. Passing null leaves all three hidden and
	 * the icons unchanged. Because the no-results text is hidden here, it stays hidden once the
	 * user switches views.
	 */
	private void toggleVisibility(View viewToShow) {
		recentlyScannedListView.setVisibility(View.GONE);
		productsGridView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);

		if (viewToShow != null) {
			viewToShow.setVisibility(View.VISIBLE);

			productGridButton.setImageResource(R.drawable.plp_grid);
			productListButton.setImageResource(R.drawable.plp_landscape);

			if (viewToShow == productsGridView) {
				productGridButton
						.setImageResource(R.drawable.plp_grid_selected);
			} else if (viewToShow == recentlyScannedListView) {
				productListButton
						.setImageResource(R.drawable.plp_landscape_selected);
			}
		}
	}
	
	/**
	 * Stored keys are strings, so each is parsed back to an int primary key; a key that is not a
	 * number makes parseInt throw NumberFormatException. The database is opened once for the whole
	 * loop and closed after it.
	 */
	private void buildRecentlyScannedProductList() {
		Set<String> productPrimaryKeys = SharedPreferenceHelper.getRecentlyScannedProducts();

		DatabaseController controller = new DatabaseController();
		controller.open();
		// Get the corresponding product objects
		for (String productPK : productPrimaryKeys) {
			int productPrimaryKey = Integer.parseInt(productPK);
			Product product = controller.getBasicProductByProductPrimaryKey(productPrimaryKey);
			recentlyScannedProductList.add(product);
		}
		controller.close();
	}
	
	private void setupAdapter() {
		// The grid is the view shown when the screen first opens.
		productsGridView.setVisibility(View.VISIBLE);
		productsGridView.setAdapter(new GridProductsAdapter(this,
				recentlyScannedProductList));
	}
	
	private void setupClickListeners() {
		// Each tap shows the chosen view and attaches a fresh adapter over the same product list.
		productGridButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleVisibility(productsGridView);
				productsGridView.setAdapter(new GridProductsAdapter(
						RecentScanActivity.this, recentlyScannedProductList));
			}
		});

		productListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleVisibility(recentlyScannedListView);
				recentlyScannedListView.setAdapter(new ProductAdapter(
						RecentScanActivity.this, recentlyScannedProductList));
			}
		});
		
		myBagShop.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		       Intent intent = new Intent(getApplicationContext(), MyBagActivity.class);
		       startActivity(intent);
		    }
		});

	}
}
