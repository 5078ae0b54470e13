package com.prinolor.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.prinolor.R;
import com.prinolor.adapters.NotebookListAdapter;
import com.prinolor.baseactivity.ProductListActivity;
import com.prinolor.model.Notebook;
import com.prinolor.utils.Utils;

/**
 * The products saved in the notebook. ProductListActivity builds the screen and its edit and done
 * buttons; this fills the list, shows the empty-notebook message and handles remove all.
 */
public class NotebookActivity extends ProductListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupRemoveAllButton();
	}

	/**
	 * Rebuilds the list from the notebook. An empty notebook hides the list and shows the message.
	 */
	@Override
	public void loadProducts() {
		NotebookListAdapter adapter = new NotebookListAdapter(this);
		productListView.setAdapter(adapter);

		boolean emptyNotebook = adapter.getCount() == 0;
		productListView.setVisibility(emptyNotebook ? View.GONE : View.VISIBLE);
		noItemsLayout.setVisibility(emptyNotebook ? View.VISIBLE : View.GONE);
		textViewNoItems.setVisibility(emptyNotebook ? View.VISIBLE : View.GONE);
	}

	private void setupRemoveAllButton() {
		removeAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.showAlert(NotebookActivity.this, true, "", getString(R.string.delete_all_products),
						getString(R.string.delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Notebook.removeAllProductsFromNotebook();
						loadProducts();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DON'T DO ANYTHING
					}
				});
			}
		});
	}
}
