package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.screens.CatalogueActivity;

/**
 * One row per child category: its name and its product count. A tap opens that child category.
 * names, counts and primaryKeys are parallel: the same index describes the same category.
 */
public class CatalogueAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String categoryName;
	private final String[] names;
	private final String[] counts;
	private final Integer[] primaryKeys;

	public CatalogueAdapter(Activity context, String categoryName, String[] names, String[] counts, Integer[] primaryKeys) {
		super(context, R.layout.catalogue_cell, names);
		this.context = context;
		this.categoryName = categoryName;
		this.names = names;
		this.counts = counts;
		this.primaryKeys = primaryKeys;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = inflater.inflate(R.layout.catalogue_cell, null, true);
		}
		TextView nameTV = (TextView) view.findViewById(R.id.catalogueCellName);
		TextView countTV = (TextView) view.findViewById(R.id.catalogueCellCount);
		nameTV.setTypeface(BaseApplication.getTypeface(context));
		countTV.setTypeface(BaseApplication.getTypeface(context));

		nameTV.setText(names[position]);
		// The count is an empty string for a category without products.
		countTV.setText(counts[position]);

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CatalogueActivity reads the primary key as a string.
				Intent intent = new Intent(context, CatalogueActivity.class);
				intent.putExtra(CatalogueActivity.CATEGORY_NAME, names[position]);
				intent.putExtra(CatalogueActivity.CATEGORY_PRIMARY_KEY, String.valueOf(primaryKeys[position]));
				intent.putExtra(CatalogueActivity.CATEGORY_FROM, categoryName);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
