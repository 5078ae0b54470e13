/*
 * Keeps a prebuilt SQLite database file in the app's databases directory and opens it. Its state
 * sits in static fields that every instance shares: the directory, the file name, the version and
 * a lock flag. openDatabase first calls createDatabase. That either swaps in a single file staged
 * in an "unzip" subdirectory or, when the file is missing, unpacks "<name>.zip" from the assets.
 * The file is then opened directly in read-write mode.
 */
package com.prinolor.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinolor.BaseApplication;
import com.prinolor.utils.DecompressZip;
import com.prinolor.utils.FileUtilities;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	public static final int DATABASE_DEFAULT_VERSION = 1;

	@SuppressLint("SdCardPath") private static String androidDataDir = "/data/data/";
	private static String databasesDir = "/databases/";

	private SQLiteDatabase mDatabase;
	private final Context mContext;

	private static String databasePath;
	private static String databaseName;
	/**
	 * Passed to SQLiteOpenHelper only in the constructor, so setDbVersion must run before an
	 * instance is built to take effect.
	 */
	private static Integer databaseVersion = DATABASE_DEFAULT_VERSION;

	/**
	 * While true, createDatabase skips moving a staged file into place.
	 */
	private static boolean lockedDBFile = false;

	/**
	 * The raw argument goes to SQLiteOpenHelper, so with null the helper's own getReadableDatabase
	 * works on an in-memory database, while the file methods use the default name stored below;
	 * each construction overwrites the shared path and name.
	 */
	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, databaseVersion);
		databasePath = getDatabaseDirForContext(context);
		mContext = context;

		String dbName = "jackwillspopulated.sqlite";
		if (databaseName != null)
			dbName = databaseName;

		DatabaseHelper.databaseName = dbName;
	}

	/**
	 * Takes the parent of the path Android assigns to the configured name and appends a separator,
	 * so a file name can be appended directly.
	 */
	public static String getDatabaseDirForContext(Context context) {
		return context.getDatabasePath(PropertiesFetcher.PROP_DATABASE_NAME).getParent() + File.separator;
	}

	public static String getDbName() {
		return databaseName;
	}

	public static void setDbName(String databaseName) {
		DatabaseHelper.databaseName = databaseName;
	}

	public static Integer getDbVersion() {
		return databaseVersion;
	}

	public static void setDbVersion(Integer databaseVersion) {
		DatabaseHelper.databaseVersion = databaseVersion;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDatabase() {
		boolean updated = false;
		if (!lockedDBFile) {
			String path = getDatabaseDirForContext(mContext);
			File cacheDir = new File(path + "unzip/");
			cacheDir.mkdirs();
			if (cacheDir.list() != null && cacheDir.list().length > 0) {
				// Closed before the swap so no open handle still points at the file about to be
				// deleted.
				close();
				File[] listOfFiles = cacheDir.listFiles();
				// Only a single staged file named exactly like the database is moved; any other
				// content is left where it is and the existence check below runs instead.
				if (listOfFiles.length == 1 && listOfFiles[0].getName().equals(databaseName)) {
					File oldDB = new File(path + "/" + databaseName);
					oldDB.delete();
					RLog.d(TAG, " MOVING Database file: " + listOfFiles[0].getAbsolutePath() + " to: " + path + "/" + databaseName);
					listOfFiles[0].renameTo(new File(path + "/" + databaseName));
					updated = true;
					RLog.e(TAG, "createDatabase: database updated");
				}
			}
		}

		if (!updated) {
			boolean mDatabaseExist = databaseExists();

			if (!mDatabaseExist) {
				close();
				// Copied first: a named helper's getReadableDatabase creates an empty file, which
				// copyDatabaseFromAssets would take for the database.
				copyDatabaseFromAssets();
				mDatabase = this.getReadableDatabase();
				RLog.e(TAG, "createDatabase: database created");
			}
			// Every path ends with both handles closed, so openDatabase has to reopen the file.
			close();
		}
	}

	public SQLiteDatabase getDatabase() {
		return this.mDatabase;
	}

	/**
	 * Relies on databasePath having been set by a constructor or by copyDatabaseFromAssets; being
	 * static, it works without an instance.
	 */
	public static boolean databaseExists() {
		File databaseFile = new File(databasePath + databaseName);
		return databaseFile.exists();
	}

	/**
	 * Example: for the name "a.sqlite" the asset "a.sqlite.zip" is copied into the databases
	 * directory, unzipped there and then deleted, and the archive must produce a file named
	 * "a.sqlite" for databaseExists to find it.
	 */
	public static void copyDatabaseFromAssets() {

		// If the database does not exist, copy it from the assets

		if (databasePath == null)
			databasePath = getDatabaseDirForContext(BaseApplication.instance);

		if (!databaseExists()) {

			long startTime = System.currentTimeMillis();
			try {
				String zippedDbFileName = databaseName + ".zip";
				InputStream mInput = BaseApplication.instance.getAssets().open(zippedDbFileName);
				// Path of the zipped db copied out of the assets
				String dbFilePath = databasePath + zippedDbFileName;
				new File(databasePath).mkdirs(); // Create missing directories
													// to make sure databases dir
													// exists
				File destFile = new File(dbFilePath);
				if (!destFile.exists()) {
					destFile.createNewFile();
				}
				OutputStream mOutput = new BufferedOutputStream(new FileOutputStream(destFile));

				FileUtilities.copyFile(mInput, mOutput);

				// Flush the bytes
				mOutput.flush();
				// Close the streams
				mOutput.close();
				mInput.close();
				File zippedFile = new File(dbFilePath);
				DecompressZip.unzip(zippedFile, new File(databasePath));
				zippedFile.delete();

				RLog.d(TAG, "Database copied from 'assets/' in: " + (System.currentTimeMillis() - startTime) + "ms");

			} catch (IOException ex) {
				ex.printStackTrace();
				RLog.d(TAG, "Failed copying database from 'assets/'. Wasted: " + (System.currentTimeMillis() - startTime) + "ms");
			}
		}

	}

	public boolean openDatabase() {
		createDatabase();
		String mPath = databasePath + databaseName;
		if (mDatabase != null && mDatabase.isOpen())
			mDatabase.close();
		// Opened directly rather than through SQLiteOpenHelper, so the helper's onCreate and
		// onUpgrade are not invoked for this handle; NO_LOCALIZED_COLLATORS skips locale setup, so
		// a prebuilt file needs no locale metadata table.
		mDatabase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		return mDatabase != null;
	}

	@Override
	public synchronized void close() {
		if (mDatabase != null)
			mDatabase.close();

		super.close();
	}

	public void deleteDatabase() {
		// Deletes by the shared name in the app's databases directory, together with SQLite's
		// journal files.
		mContext.deleteDatabase(databaseName);
	}

	public static void setLockedDBFile(boolean isLocked) {
		RLog.d(TAG, (isLocked ? "---> LOCK DATABASE" : "<--- UNLOCK DATABASE"));
		DatabaseHelper.lockedDBFile = isLocked;
	}

	public static SQLiteDatabase createNewDatabase(File file) {
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public static Cursor createTableInDatabase(SQLiteDatabase database, String createTableSQL) {
		Cursor cursor;
		long start = System.currentTimeMillis();
		try {
			// rawQuery does not execute the statement until the cursor moves, so moveToFirst is
			// what runs the SQL; the caller owns the returned cursor and must close it.
			cursor = database.rawQuery(createTableSQL, null);
			if(null!=cursor)
				cursor.moveToFirst();
			RLog.d("DatabaseHelperTIME", "SQL EXECUTED IN:  [" + (System.currentTimeMillis() - start) + "]");
			RLog.d(TAG, "EXECUTE SQL: " + createTableSQL + " : " + cursor.getCount());
			return cursor;
		} catch (SQLException mSQLException) {
			mSQLException.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
