/*
 * Shows one row per store, with its name and address in upper case; each bind reads the store at
 * that position from the list given to the constructor.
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
import com.prinolor.model.Store;

import java.util.ArrayList;

public class StoreLocatorAdapter extends ArrayAdapter<Store> {
	private final Activity context;
	private ArrayList<Store> stores;

	public StoreLocatorAdapter(Activity context, ArrayList<Store> stores) {
		super(context, R.layout.storelocatorlist, stores);
		this.context = context;
		this.stores = stores;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = inflater.inflate(R.layout.storelocatorlist, null, true);
		}
		TextView nameTV = (TextView) view.findViewById(R.id.nameStoreLocatorTV);
		TextView addressTV = (TextView) view.findViewById(R.id.addressStoreLocatorTV);
		Store objStore = stores.get(position);
		nameTV.setTypeface(BaseApplication.getTypeface(context));
		addressTV.setTypeface(BaseApplication.getTypeface(context));

		// Each " <br/>" becomes a comma, and the result is trimmed and upper-cased below. For
		// example, "1 Main St <br/>Town" shows as "1 MAIN ST,TOWN".
		String handledAddress = objStore.getAddress().replace(" <br/>", ",").trim();
		nameTV.setText(objStore.getStoreName().toUpperCase());
		addressTV.setText(handledAddress.toUpperCase());
		return view;
	}
}
