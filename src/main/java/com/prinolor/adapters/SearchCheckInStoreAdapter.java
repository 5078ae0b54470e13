package com.prinolor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.screens.CheckInStoreActivity;

/**
 * One row per place found by the check-in-store search. locations[i] holds the "lat,lng" of
 * names[i]; the screen keeps the same pairs and handles the taps itself, so only the names are
 * shown here.
 */
public class SearchCheckInStoreAdapter extends ArrayAdapter<String> {
	private final Activity context;

	public SearchCheckInStoreAdapter(CheckInStoreActivity context, String[] names, String[] locations) {
		super(context, android.R.layout.simple_list_item_1, names);
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView nameTV = (TextView) super.getView(position, view, parent);
		nameTV.setTypeface(BaseApplication.getTypeface(context));
		return nameTV;
	}
}
