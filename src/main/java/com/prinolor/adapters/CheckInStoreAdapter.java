package com.prinolor.adapters;

import com.prinolor.model.Store;
import com.prinolor.screens.CheckInStoreActivity;

import java.util.ArrayList;

/**
 * The stores found for a product on the check-in-store screen, one row per store, shown as the
 * store locator shows them.
 */
public class CheckInStoreAdapter extends StoreLocatorAdapter {

	public CheckInStoreAdapter(CheckInStoreActivity context, ArrayList<Store> stores) {
		super(context, stores);
	}
}
