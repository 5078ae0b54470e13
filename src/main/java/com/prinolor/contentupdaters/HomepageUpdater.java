/*
 * Downloads the configured homepage URL into home.html, with or without a callback.
 */
package com.prinolor.contentupdaters;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.PropertiesFetcher;

public class HomepageUpdater extends FileUpdater {

	/**
	 * With a null callback, FileUpdater skips reporting the result.
	 */
	public HomepageUpdater() {
		super(null, PropertiesFetcher.getHomepageUrl(), "home.html");

	}

	public HomepageUpdater(TaskResponder callback) {
		super(callback, PropertiesFetcher.getHomepageUrl(), "home.html");

	}

	/**
	 * Only delegates; the callback report happens in FileUpdater.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

}
