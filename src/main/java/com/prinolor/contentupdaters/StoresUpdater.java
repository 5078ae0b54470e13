/*
 * Downloads the configured stores feed into Stores.json, with or without a callback.
 */
package com.prinolor.contentupdaters;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.PropertiesFetcher;

public class StoresUpdater extends FileUpdater {

	/**
	 * Passes a null callback, so FileUpdater skips reporting the result.
	 */
	public StoresUpdater() {
		super(null, PropertiesFetcher.getJWStoresFeedUrl(), "Stores.json");

	}

	public StoresUpdater(TaskResponder callback) {
		super(callback, PropertiesFetcher.getJWStoresFeedUrl(), "Stores.json");

	}

	/**
	 * Only delegates; the callback report happens in FileUpdater.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

}
