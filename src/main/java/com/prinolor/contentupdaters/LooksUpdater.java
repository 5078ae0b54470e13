/*
 * Downloads the gzipped looks feed, expands it beside the download, parses its text and saves the
 * looks to the local database, returning the save result.
 */
package com.prinolor.contentupdaters;

import com.prinolor.database.DatabaseController;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.networking.JWClient;
import com.prinolor.utils.DecompressZip;
import com.prinolor.utils.FileUtilities;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.File;

public class LooksUpdater extends FileUpdater {

	/**
	 * Only set in onProgressUpdate; starts at 0.
	 */
	private int currentProgressPercentage = 0;

	public LooksUpdater(TaskResponder callback){
		super(callback, PropertiesFetcher.getJWLooksFeedUrl(), PropertiesFetcher.getLooksRemoteFileName());
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// This posts the value passed to publishProgress, kept as currentProgressPercentage.
		currentProgressPercentage = values[0];
		callback.postProgress(currentProgressPercentage);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// The download runs first; if it fails, this returns false before touching any file or the
		// database.
		boolean result = super.doInBackground(arg0);
		// Timing starts after the download, so the logged total covers only gunzip, parse and
		// save.
		long startTimeMillis = System.currentTimeMillis();

		RLog.d(getClass().getSimpleName(), " --> Updating LOOKS");
		if(!result){
			return false;
		}

		// Call gunzip method.
		String zippedFilePath = PropertiesFetcher.getPropertiesPath() + File.separator + PropertiesFetcher.getLooksRemoteFileName();
		// Strips ".gz" from the path, so feed.json.gz expands into feed.json in the same folder.
		File unzippedFile = new File(zippedFilePath.replace(".gz", ""));
		DecompressZip.gunzip(new File(zippedFilePath), unzippedFile);

		// Open and start reading file.
		String fileData = FileUtilities.getFileContents(unzippedFile);
		// Taken before parsing, so the logged DB insert time also includes parseLooksArray.
		long dbInsertStartTimeMillis = System.currentTimeMillis();

		// Open DB and save new items.
		DatabaseController mDbController = new DatabaseController("jackwillsnew.sqlite");
		mDbController.open();

		// Passes this task along; the save's boolean becomes the task result sent to the callback.
		result = mDbController.saveLooksToDatabase(JWClient.parseLooksArray(fileData), this);

		mDbController.close();
		RLog.d(getClass().getSimpleName(), " <-- Finished updating LOOKS. Took: " + (System.currentTimeMillis() - startTimeMillis) +
				" (DB inserts took: " + (System.currentTimeMillis() - dbInsertStartTimeMillis) + ")");

		return result;
	}

}
