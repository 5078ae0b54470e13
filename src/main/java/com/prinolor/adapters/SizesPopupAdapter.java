/*
 * Shows size names in a popup list, one text per row. The four-argument constructor backs the
 * adapter with the shorter of the SKU-state and name lists, which sets the row count, and getView
 * reads names by position, using an empty title past the end of the names.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;

import java.util.ArrayList;

public class SizesPopupAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final ArrayList<String> namesList;
	private final ArrayList<String> skuStateList;
	private final ArrayList<String> pricesList;

	public SizesPopupAdapter(Activity context, ArrayList<String> names, ArrayList<String> skuState) {
		super(context, R.layout.productsizeslist, names);
		this.context = context;
		this.namesList = names;
		// With this constructor the SKU states and prices stay null, and the row count is the
		// number of names.
		this.skuStateList = null;
		this.pricesList = null;
	}
	
	public SizesPopupAdapter(Activity context, ArrayList<String> names, ArrayList<String> skuState, ArrayList<String> pricesList) {
		// For example, five names and three SKU states give three rows.
		super(context, R.layout.productsizeslist, (skuState.size() < names.size()) ? skuState : names); // the shorter list sets the row count
		this.context = context;
		this.namesList = names;
		this.skuStateList = skuState;
		this.pricesList = pricesList;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = inflater.inflate(R.layout.productsizeslist, null, true);
		}

		TextView title = (TextView) view.findViewById(R.id.nameOfSize);
		title.setTypeface(BaseApplication.getTypeface(context));
		String name = "";
		// Guards positions past the end of the names list, which then get an empty title.
		if (position < namesList.size()) {
			name = namesList.get(position);
		}
		
		title.setText(name);

		return view;
	}
}
