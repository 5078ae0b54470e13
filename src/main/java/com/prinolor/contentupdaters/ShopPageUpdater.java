/*
 * Downloads the configured shop page URL into shop.html, with or without a callback.
 */
package com.prinolor.contentupdaters;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.PropertiesFetcher;

public class ShopPageUpdater extends FileUpdater {

	/**
	 * With a null callback, FileUpdater skips reporting the result.
	 */
	public ShopPageUpdater() {
		super(null, PropertiesFetcher.getShopPageUrl(), "shop.html");
	}

	public ShopPageUpdater(TaskResponder callback) {
		super(callback, PropertiesFetcher.getShopPageUrl(), "shop.html");

	}

	/**
	 * Only delegates; the callback report happens in FileUpdater.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

	}

}
