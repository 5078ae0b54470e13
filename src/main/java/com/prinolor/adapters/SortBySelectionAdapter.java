package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;

public class SortBySelectionAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] values;
	/**
	 * -1 means no option is selected.
	 */
	private int selectedSortByPosition;
	private TextView textView;
	/**
	 * One check view per option, indexed by position and filled in as rows are bound. A slot is
	 * null until its row is bound, and a recycled row's view may sit in more than one slot.
	 */
	private final ImageView[] imageViewArray;

	public SortBySelectionAdapter(Activity context, String[] values, TextView textView) {
		super(context, R.layout.sortbyselectionlist, values);
		this.context = context;
		this.values = values;
		this.textView = textView;
		this.selectedSortByPosition = -1;
		this.imageViewArray = new ImageView[values.length];

		// Passing null shows the default sort-by message.
		setSortBySelectionText(null);
	}

	public int getSelectedSortByPosition() {
		return selectedSortByPosition;
	}
	
	/**
	 * Only the stored position and the text are reset. Check marks change when rows are next
	 * bound.
	 */
	public void clearSelectedSortByPosition() {
		selectedSortByPosition = -1;
		setSortBySelectionText(context.getResources().getString(R.string.sort_by_default_message));
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = view;
		if (view == null) {
			rowView = inflater.inflate(R.layout.sortbyselectionlist, null, true);
		}

		TextView valueTextView = (TextView) rowView.findViewById(R.id.valueSortBySelectionTV);
		imageViewArray[position] = (ImageView) rowView.findViewById(R.id.checkSortBySelection);

		/*
		 * Show the check mark only on the currently selected row
		 */
		imageViewArray[position].setVisibility( (selectedSortByPosition == position) ? View.VISIBLE : View.GONE);

		String value = values[position];

		valueTextView.setTypeface(BaseApplication.getTypeface(context));
		valueTextView.setText(value);

		rowView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Uncheck every bound row, then check this one
				for (int i = 0; i < imageViewArray.length; i++) {
					if (imageViewArray[i] != null) {
						imageViewArray[i].setVisibility(View.GONE);
					}
				}
				imageViewArray[position].setVisibility(View.VISIBLE);

				// Stored so that rebinding a row shows its check through the comparison in
				// getView.
				selectedSortByPosition = position;

				setSortBySelectionText(values[position]);
			}
		});
		return rowView;
	}

	private void setSortBySelectionText(String text) {
		if (text != null) {
			textView.setText(text);
		} else {
			textView.setText(R.string.sort_by_default_message);
		}
	}

}
