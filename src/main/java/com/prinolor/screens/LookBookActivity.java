/*
 * Lists the look images for one gender, which is passed in an intent extra. Tapping a row opens
 * LookBookDetailActivity with the product IDs of that look. The looks are read from the database
 * once in onCreate, before the list is built. Each image URL is stored at the same index as its
 * look, so a row position finds the right look.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prinolor.R;
import com.prinolor.adapters.LookBookAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Look;
import com.prinolor.model.LookOption;

import java.util.ArrayList;

public class LookBookActivity extends ArcadiaListActivity {
	
	public static final String EXTRA_PARAM_GENDER = "gender";

	/**
	 * Kept in parallel with lookURLS: entry i of lookURLS is the display image of allLooks.get(i).
	 */
	private ArrayList<Look> allLooks = new ArrayList<Look>();
	private ArrayList<String> lookURLS = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookbook);

		setup();
	}

	private void setup() {
		setupLooksData();
		setupListview();
	}

	private void setupLooksData() {
		Bundle extras = getIntent().getExtras();
		// The extras bundle and the gender key must be present.
		String gender = extras.getString(EXTRA_PARAM_GENDER);
		// Any value other than exactly "Gentlemen" searches "F", e.g. "Ladies" gives "F" and
		// "Gentlemen" gives "G".
		String searchGender = "F";

		if (gender.equals("Gentlemen")) {
			searchGender = "G";
		}

		DatabaseController databaseController = new DatabaseController();
		databaseController.open();

		// Replaces the initial empty list with the query result.
		allLooks = databaseController.getAvailableLooksForGender(searchGender);
		
		for (Look look : allLooks) {
			lookURLS.add(look.getDisplayImage());
		}
		
		// Closed only after the URLs are copied out, so the database is not needed later.
		databaseController.close();
	}

	private void setupListview() {

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent lookBookDetailIntent = new Intent(LookBookActivity.this, LookBookDetailActivity.class);
				
				// The position indexes allLooks because the adapter is built from lookURLS in the
				// same order.
				Look selectedLook = allLooks.get(position);
				
				ArrayList<String> lookProductIDs = getLookProductIDsForLook(selectedLook);
				
				lookBookDetailIntent.putStringArrayListExtra(LookBookDetailActivity.EXTRA_LOOK_PRODUCTS, lookProductIDs);
				
				LookBookActivity.this.startActivity(lookBookDetailIntent);
			}
		});

		// When there are no looks, no adapter is set and the list shows nothing.
		if (!allLooks.isEmpty()) {
			getListView().setAdapter(new LookBookAdapter(this, R.layout.lookimage_cell, lookURLS));
		}
	}

	/**
	 * Keeps the order of the look's options, including repeated product IDs.
	 */
	private ArrayList<String> getLookProductIDsForLook(Look look) {

		ArrayList<String> lookProductIDs = new ArrayList<String>();

		for (LookOption lookOption : look.getLookOptions()) {

			lookProductIDs.add(lookOption.getProductID());
		}

		return lookProductIDs;
	}
}
