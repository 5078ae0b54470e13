package com.prinolor.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Dialog listing strings, such as a product's sizes. A tap passes the tapped index to the listener
 * and closes the dialog. The items travel in the arguments bundle; the listener is held only as a
 * field, as in AlertFragment.
 */
public class ListDialogFragment extends DialogFragment {

	private static final String EXTRA_PARAM_ITEMS = "items";

	private DialogListFragmentListener listener;

	public interface DialogListFragmentListener {
		void dialogListItemSelectedAtIndex(int index);
	}

	public static ListDialogFragment newInstance(ArrayList<String> items, DialogListFragmentListener listener) {
		ListDialogFragment dialogFragment = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_PARAM_ITEMS, items);
		dialogFragment.setArguments(args);
		dialogFragment.listener = listener;
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayList<String> items = getArguments().getStringArrayList(EXTRA_PARAM_ITEMS);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);

		// The dialog closes itself after a tap on an item.
		return new AlertDialog.Builder(getActivity())
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.dialogListItemSelectedAtIndex(which);
						}
					}
				})
				.create();
	}
}
