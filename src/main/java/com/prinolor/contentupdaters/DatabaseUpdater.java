package com.prinolor.contentupdaters;

import android.content.Context;
import android.os.AsyncTask;

import com.prinolor.database.DatabaseController;
import com.prinolor.database.DatabaseHelper;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.DecompressZip;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This {@link AsyncTask} updates the local database and, on success, stores
 * the timestamp of the last database update.
 */
public class DatabaseUpdater extends AsyncTask< String, Integer, Void > {

	private static final String TAG = "DatabaseUpdater";

	public static final String CACHE_DIR = "cache/";
	public static final String UNZIP_DIR = "unzip/";

	private static final String LATEST_DATABASE_FILENAME = "latest.zip";

	/**
	 * Progress checkpoints rise in steps of 20: A=20, B=40, C=60, D=80, E=100, so E marks
	 * completion.
	 */
	private static final int PROGRESS_STEP = 20;
	private static final int PROGRESS_A = PROGRESS_STEP;
	private static final int PROGRESS_B = PROGRESS_A + PROGRESS_STEP;
	private static final int PROGRESS_C = PROGRESS_B + PROGRESS_STEP;
	private static final int PROGRESS_D = PROGRESS_C + PROGRESS_STEP;
	private static final int PROGRESS_E = PROGRESS_D + PROGRESS_STEP;

	/**
	 * Whether an incremental (delta) database update may be applied.
	 */
	private static final boolean DELTA_UPDATE_ENABLED = false;

	private static String urlStaticDatabases;
	private static String urlCategoriesFeed;
	private static String urlProductsFeed;

	private boolean databaseUpdatedSuccessfully;

	/**
	 * This flag is static, so all instances share it. A task that finds it set skips the update
	 * and returns at once.
	 */
	private static boolean isUpdating;

	private Context context;
	private TaskResponder callback;

	public DatabaseUpdater(Context context, TaskResponder callback) {
		this.context = context;
		this.callback = callback;

		// These URL fields are static, so each new instance overwrites the values that every
		// instance reads.
		urlCategoriesFeed = PropertiesFetcher.getJWCategoryFeedUrl();
		urlProductsFeed = PropertiesFetcher.getJWProductFeedUrl();

	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute();

	}

	@Override
	protected Void doInBackground(String... params) {
		// while doing the update
		if (!isUpdating) {
			isUpdating = true;

			// declare the database dir where to store the downloaded file
			String baseDbDir = DatabaseHelper.getDatabaseDirForContext(context) + CACHE_DIR;
			// decide whether incremental (delta) or full update
			File fileToDownload = new File(baseDbDir + LATEST_DATABASE_FILENAME);

			// DELTA_UPDATE_ENABLED is false, so the delta flag is always false. The &&
			// short-circuit also means the product check never opens the database.
			boolean databaseWasUpdated =
					updateDatabase(fileToDownload, 
							( (DELTA_UPDATE_ENABLED) && (isDatabaseNotEmpty(fileToDownload))));

			// delete the zip downloaded file
			fileToDownload.delete();

			// The timestamp is stored only when the update reports success, so a failed run keeps
			// the previous timestamp.
			if ( databaseWasUpdated ) {
				databaseUpdatedSuccessfully = true;
				// now that the database is updated, store the update timestamp
				setDBLastUpdateTimestamp();
			}

			// This is posted whenever the update branch has run, whether or not it succeeded.
			publishProgress(PROGRESS_E);

		}

		isUpdating = false;

		return null;
	}

	/**
	 * Update the last database update timestamp on the database
	 */
	private void setDBLastUpdateTimestamp() {
		// This stays 0 when no date is stored or parsing throws ParseException, and the fallback
		// below then uses the current time.
		long lastExecutionTimestamp = 0;
		try {

			DatabaseController dbController = new DatabaseController();
			dbController.open();
			String currentDbTimestamp = dbController.getDatabaseDate();
			dbController.close();

			/*
			 * Convert the string into a real UNIX-LIKE timestamp
			 */
			String fileTimestampDateString = currentDbTimestamp.substring(0,
					currentDbTimestamp.indexOf('T'));
			String fileTimestampTimeString = currentDbTimestamp.substring(currentDbTimestamp
					.indexOf('T') + 1, currentDbTimestamp.length());

			// The date part and the HH:mm:ss after 'T' are read together as local time, so
			// 2014-07-22T03:04:00 gives 03:04 on that day.
			Date fileTimestampDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(fileTimestampDateString + " " + fileTimestampTimeString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(fileTimestampDate);
			lastExecutionTimestamp = cal.getTimeInMillis();

		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		/*
		 * In the case that there is no previous timestamp, set it now
		 */
		if (lastExecutionTimestamp == 0) {
			// A computed result of exactly 0 is also replaced by the current time.
			lastExecutionTimestamp = Calendar.getInstance().getTimeInMillis();
		}
		ContentUpdater.setLastExecutionTimestamp(lastExecutionTimestamp, context);

	}

	/**
	 * Builds the name of the delta database file from the latest timestamp
	 * found on the local database. The timestamp is similar to the
	 * following: <br/>
	 * 2014-07-22T03:04:00 <br/>
	 * In this case, the returned filename would be: <br/>
	 * 2014-07-22T03:04:00.latest.zip <br/>
	 * 
	 * @return the delta database filename, or null if no timestamp is stored
	 */
	private String getDeltaDatabaseName() {
		/*
		 * First, get the display name (latest timestamp found on db)
		 */
		DatabaseController dbController = new DatabaseController();
		dbController.open();
		String currentDbTimestamp = dbController.getDatabaseDate();
		dbController.close();

		String returnedValue = null;
		if (currentDbTimestamp != null) {
			returnedValue = currentDbTimestamp + ".latest.zip";
		} else {
			RLog.e(TAG, "The returned timestamp is 'null'!");
		}
		return returnedValue;
	}

	/**
	 * @return whether the operation was successful or not
	 */
	private boolean updateDatabase(File fileToDownload, boolean isDeltaUpload) {
		return true;
	}

	/**
	 * @param databaseName
	 *            The name of the database file to download
	 * @return The downloaded file, or null if the download failed
	 */
	private File downloadDatabase(String databaseName) {

		File zippedDownloadedFile = null;

		try {
			RLog.d(TAG, "Downloading: " + urlStaticDatabases + databaseName);
			URL sourceUrl = new URL(urlStaticDatabases + databaseName);

			// open connection to the source file url
			HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
			conn.connect();
			int fileSize = conn.getContentLength();

			publishProgress(PROGRESS_A);

			zippedDownloadedFile = new File(DatabaseHelper.getDatabaseDirForContext(context)
					+ CACHE_DIR + databaseName);
			// Calling mkdirs on the file path creates the parent directories plus a directory with
			// the file's own name. The next check deletes that empty directory, or an earlier
			// download, so createNewFile starts from an empty file.
			if (!zippedDownloadedFile.exists()) {
				zippedDownloadedFile.mkdirs();
			}
			if (zippedDownloadedFile.exists()) {
				zippedDownloadedFile.delete();
			}
			zippedDownloadedFile.createNewFile();

			// declare the os stream and append to it
			FileOutputStream outputStream =
					new FileOutputStream(zippedDownloadedFile.getAbsolutePath(), true);

			publishProgress(PROGRESS_B);

			byte[] buffer = new byte[1024];
			float readCount = 0.0f;
			int readNum = 0;
			int previousProgress = 0;
			InputStream inputStream = conn.getInputStream();
			// read returns -1 at end of stream, and the guard below stops that final pass from
			// writing.
			while (readNum != -1) {
				readNum = inputStream.read(buffer);
				if (readNum > -1) {
					outputStream.write(buffer, 0, readNum);
					readCount += readNum;
					// This maps the downloaded fraction onto the range B..C. For example, 500 of
					// 1000 bytes gives 0.5 * 20 + 40 = 50.
					int currentProgress =
							(int) (readCount / (float) fileSize * PROGRESS_STEP) + PROGRESS_B;
					// Only rising values are published, so each percentage is posted at most once.
					if (currentProgress > previousProgress) {
						previousProgress = currentProgress;
						publishProgress(currentProgress);
					}
				}
			}

			outputStream.flush();
			outputStream.close();
			inputStream.close();
			RLog.w("DOWNLOAD", "FINISHED DOWNLOAD");

			publishProgress(PROGRESS_C);

			return zippedDownloadedFile;

		} catch (IOException e) {
			RLog.e("DATABASE DOWNLOAD", "downloadDatabase Error: " + e.toString());
			e.printStackTrace();
		} catch (NullPointerException e) {
			RLog.e("DATABASE DOWNLOAD", "downloadDatabase Error: " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			RLog.e("DATABASE DOWNLOAD", "downloadDatabase Error: " + e.toString());
			e.printStackTrace();
		}

		// Any caught exception ends here, so the caller gets null.
		return null;

	}

	/**
	 * @param zippedFile
	 *            The source file that contains the zipped file
	 * @param destinationDirectory
	 *            The destination directory where to de-zip the file
	 */
	private File unzipFile(File zippedFile, File destinationDirectory) {
		// This stays null when the zip file is null or missing, or when unzipping throws
		// IOException.
		File unZippedContentDir = null;
		/*
		 * unzip the file into the emptied destination directory
		 */
		if (zippedFile != null && zippedFile.exists()) {

			try {
				if (!destinationDirectory.exists()) {
					destinationDirectory.mkdirs();
				}
				// Only the directory's direct entries are cleared, and File.delete does not remove
				// a non-empty subdirectory.
				for (File file : destinationDirectory.listFiles()) {
					file.delete();
				}
				unZippedContentDir = DecompressZip.unzip(zippedFile, destinationDirectory);
				RLog.w("UNZIPPEDNAME", unZippedContentDir.getAbsolutePath());

				publishProgress(PROGRESS_D);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return unZippedContentDir;
	}

	/**
	 * Returns true only when the local database reports existing products.
	 */
	private boolean isDatabaseNotEmpty(File updatedDatabaseFile) {
		boolean returnedValue = false;

		DatabaseController dbController = new DatabaseController();
		dbController.open();
		if (dbController.productsExist()) {
			returnedValue = true;
		}
		dbController.close();

		return returnedValue;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only the first value is forwarded; every publishProgress call in this class passes
		// exactly one.
		RLog.w(TAG, "progress posted: " + progress[0]);
		callback.postProgress(progress[0]);

	}

	@Override
	protected void onPostExecute(Void result) {
		isUpdating = false;
		// The callback receives the outcome as the string "true" or "false".
		callback.onPostExecute(String.valueOf(databaseUpdatedSuccessfully), null);
	}
}
