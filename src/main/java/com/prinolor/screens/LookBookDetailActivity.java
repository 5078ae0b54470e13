/*
 * Loads the full products for the IDs passed in the intent, lists them, and offers a button that
 * adds all of them to the basket. setupData must run first, because both the list and the button
 * read products.
 */
package com.prinolor.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.prinolor.R;
import com.prinolor.adapters.LookDetailProductListAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Basket;
import com.prinolor.model.Product;

import java.util.ArrayList;

public class LookBookDetailActivity extends ArcadiaListActivity {

	public static final String EXTRA_LOOK_PRODUCTS = "lookProducts";
	
	private ArrayList<Product> products = new ArrayList<Product>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookbook_detail);
		
		setup();
	}

	private void setup() {
		setupData();
		setupLookProductsList();
		setupClickListeners();
	}
	
	private void setupData() {
		
		Bundle extras = getIntent().getExtras();
		// The extras and the ID list must be present.
		ArrayList<String> productIDs = extras.getStringArrayList(EXTRA_LOOK_PRODUCTS);
		
		DatabaseController databaseController = new DatabaseController();
		databaseController.open();

		Product product;
		for (String productID : productIDs) {
			
			product = databaseController.getFullProductByProductID(productID);
			// IDs with no matching product are dropped, so the list can be shorter than the ID
			// list.
			if (product != null) {
				products.add(product);
			}
		}

		databaseController.close();
	}

	private void setupLookProductsList() {
		
		// When no product was found, no adapter is set.
		if (!products.isEmpty()) {
			getListView().setAdapter(new LookDetailProductListAdapter(this, R.layout.lookbook_product_cell, products));
		}
	}
	
	private void setupClickListeners() {
		
		findViewById(R.id.button_looks_addAllToBag).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Nothing is added while any product has no size; otherwise all are added in order.
				// With no products, the "added" message still shows.
				for(Product product : products) {

					if(product.getSize().isEmpty()) {
						showAlert(R.string.looks_all_products_need_size);
						return;
					}
				}
				
				for(Product product : products) {
					Basket.addProductToMyBag(product);
				}
				
				showAlert(R.string.looks_all_products_added_bag);
			}
		});
	}
	
	private void showAlert(int stringID) {
		
		// Long toast: used for both the missing-size warning and the added-to-bag message.
		Toast.makeText(this, getString(stringID), Toast.LENGTH_LONG).show();
	}
	
}
