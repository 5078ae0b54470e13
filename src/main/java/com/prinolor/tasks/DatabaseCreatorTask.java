/*
 * Builds a new SQLite database file on a background thread, gives it an empty schema, and reports
 * success to the responder as the string "true" or "false". doInBackground checks a static flag
 * shared by every instance, so a task started while another is still creating returns false and
 * leaves the file alone. createNewDatabase deletes and recreates the file, opens it through
 * DatabaseHelper and passes the handle to createTablesInDatabase. That method runs each CREATE
 * TABLE statement in order through executeSQL and stops at the first failure. Any exception along
 * the way is logged and becomes a false result.
 */
package com.prinolor.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.prinolor.database.DatabaseHelper;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.RLog;

import java.io.File;
import java.io.IOException;

public class DatabaseCreatorTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used only to find the database directory for the new file.
     */
    private Context context;

    /**
     * Static, so it is shared by all instances: it is true while one task is between deleting the
     * file and finishing its tables.
     */
    private static boolean isWorking;

	/**
	 * May be null; onPostExecute checks before calling it.
	 */
	private TaskResponder callback;

    public DatabaseCreatorTask(Context context, TaskResponder responder){
    	this.context = context;
    	this.callback = responder;
    }
	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false when this task skips because another creation is running.
		Boolean didCreateTables = false;
		// Skipping matters here: without the check a second task would delete the file that the
		// running one is still filling.
		if (!isWorking) {
			isWorking = true;
			didCreateTables = createNewDatabase();
			isWorking = false;
		}

		return didCreateTables;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		isWorking = false;

		if (callback != null){
			// result.toString() gives "true" or "false"; the second argument is always null here.
			callback.onPostExecute(result.toString(), null);
		}
	}

	private Boolean createNewDatabase() {

		final String TAG = "DatabaseCreator";
        Boolean createTables = false;
        
        try {

        	// A file left by an update that stopped partway is removed first, so the tables are
        	// created in an empty database.
        	File newDB = new File(DatabaseHelper.getDatabaseDirForContext(context) + "jackwillsnew.sqlite");
            // The delete result is ignored; when no file exists it simply does nothing, so the new
            // file always starts empty.
            newDB.delete();
            newDB.createNewFile();
            // A null handle from the helper counts as failure and no tables are attempted.
            SQLiteDatabase newDatabase = DatabaseHelper.createNewDatabase(newDB); // creates new database
			if(newDatabase!=null){
				createTables = createTablesInDatabase(newDatabase);
			}
			else{
				createTables = false;  
			}

		} catch (IOException exc) {
			RLog.d(TAG, "Error creating new Database File:" + exc.getLocalizedMessage());
			createTables =false;
		} catch (Exception exc){
			RLog.d(TAG, "Error" + exc.getLocalizedMessage());
			createTables =false;
		}

        return createTables;
    }
	
	/**
	 * Returns true only when every statement in the list has run. The first failure returns false
	 * at once, so tables created before it stay in the file and the rest are never attempted.
	 */
	private boolean createTablesInDatabase(SQLiteDatabase database){

        // Sixteen statements, run in array order. SQLite accepts identifiers in either double
        // quotes or backticks, so the mixed quoting here gives the same result. PRODUCTIMAGES and
        // Z_1DECENDENTPRODUCTS declare no primary key.
        String[] tablesSql = {
			"CREATE TABLE \"COLORS\" (\n" +
			"\t`PK`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
			"\t`RGB`\tTEXT,\n" +
			"\t`COLORNAME`\tTEXT,\n" +
			"\t`PARENTPK`\tINTEGER\n" +
			")\n",
			"CREATE TABLE `LOOKBOOK` (\n" +
			"\t`PK`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
			"\t`LOOK_TITLE`\tTEXT,\n" +
			"\t`GENDER`\tTEXT,\n" +
			"\t`DISPLAY_ORDER`\tINTEGER,\n" +
			"\t`DISPLAY_IMAGE`\tTEXT\n" +
			")\n",
			"CREATE TABLE `LOOKBOOKOPTIONS` (\n" +
			"\t`PK`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
			"\t`PRODUCT_ID`\tTEXT,\n" +
			"\t`DISPLAY_ORDER`\tINTEGER,\n" +
			"\t`PARENT_LOOK_TITLE`\tTEXT\n" +
			")",
			"CREATE TABLE \"PRODUCTIMAGES\" (\n" +
			"\t`PK`\tINTEGER,\n" +
			"\t`IMAGEURL`\tTEXT,\n" +
			"\t`DEFAULTORDER`\tINTEGER\n" +
			")",
			"CREATE TABLE ZLCCATEGORY ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZDEFAULTORDER INTEGER, ZTOTALPRODUCTS INTEGER, ZEXPANDING INTEGER, ZHIDDEN INTEGER, ZCATALOGUEID VARCHAR, ZIMAGEURL VARCHAR, ZNAME VARCHAR, ZWEBURL VARCHAR, ZDATA BLOB, ZORDERVALUES BLOB )",
			"CREATE TABLE ZLCFEEDITEM ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZDATE TIMESTAMP, ZUPDATED TIMESTAMP, ZCONTENT VARCHAR, ZIDENTIFIER VARCHAR, ZLINK VARCHAR, ZSUMMARY VARCHAR, ZTITLE VARCHAR, ZENCLOSURES BLOB )",
			"CREATE TABLE \"ZLCPRODUCT\" (\n" +
			"\t`Z_PK`\tINTEGER,\n" +
			"\t`Z_ENT`\tINTEGER,\n" +
			"\t`Z_OPT`\tINTEGER,\n" +
			"\t`ZDEFAULTORDER`\tTEXT,\n" +
			"\t`ZISDISCOUNTED`\tBLOB,\n" +
			"\t`ZISFEATURED`\tINTEGER,\n" +
			"\t`ZSKUSELECTIONTYPE`\tINTEGER,\n" +
			"\t`ZDELIVERYINFO`\tINTEGER,\n" +
			"\t`ZNOWPRICEASNUMBER`\tFLOAT,\n" +
			"\t`ZRATINGMAX`\tDECIMAL,\n" +
			"\t`ZRATINGVALUE`\tDECIMAL,\n" +
			"\t`ZREVIEWCOUNT`\tDECIMAL,\n" +
			"\t`ZCATALOGUEID`\tVARCHAR,\n" +
			"\t`ZLONGDESC`\tVARCHAR,\n" +
			"\t`ZNAME`\tVARCHAR,\n" +
			"\t`ZNOWPRICE`\tVARCHAR,\n" +
			"\t`ZPRODUCTCODE`\tVARCHAR,\n" +
			"\t`ZPROMODESCRIPTION`\tVARCHAR,\n" +
			"\t`ZSHORTDESC`\tVARCHAR,\n" +
			"\t`ZTHUMBNAILURL`\tVARCHAR,\n" +
			"\t`ZWASPRICE`\tREAL,\n" +
			"\t`ZCHECKOUTATTRNAME_1`\tVARCHAR,\n" +
			"\t`ZCHECKOUTATTRNAME_2`\tVARCHAR,\n" +
			"\t`ZCHECKOUTATTRVALUE_1`\tVARCHAR,\n" +
			"\t`ZCOLOUR`\tVARCHAR,\n" +
			"\t`ZCOLOURBUCKET`\tNUMERIC,\n" +
			"\t`ZWEBURL`\tVARCHAR,\n" +
			"\t`ZDATA`\tBLOB,\n" +
			"\t`ZMAINIMAGES`\tBLOB,\n" +
			"\t`ZORDERVALUES`\tBLOB,\n" +
			"\t`ZAVAILABLESKUSIZES`\tBLOB,\n" +
			"\t`BRANDNAME`\tTEXT,\n" +
			"\t`PRODUCTSTYLEREF`\tTEXT,\n" +
			"\t`SWATCHIMAGEURL`\tTEXT,\n" +
			"\t`AVAILABILITY`\tTEXT,\n" +
			"\t`DEPARTMENT`\tTEXT,\n" +
			"\t`PRODUCT_ID`\tTEXT,\n" +
			"\tPRIMARY KEY(Z_PK)\n" +
			")\n",
			"CREATE TABLE \"ZLCSKU\" (\n" +
			"\t`Z_PK`\tINTEGER,\n" +
			"\t`Z_ENT`\tINTEGER,\n" +
			"\t`Z_OPT`\tINTEGER,\n" +
			"\t`ZDEFAULTORDER`\tINTEGER,\n" +
			"\t`ZSTOCKSTATE`\tINTEGER,\n" +
			"\t`ZPARENTPRODUCT`\tTEXT,\n" +
			"\t`Z4_PARENTPRODUCT`\tINTEGER,\n" +
			"\t`ZCATALOGUEID`\tVARCHAR,\n" +
			"\t`ZNAME`\tVARCHAR,\n" +
			"\t`ZNOWPRICE`\tVARCHAR,\n" +
			"\t`ZCHECKOUTATTRVALUE_2`\tVARCHAR,\n" +
			"\t`ZORDERVALUES`\tBLOB,\n" +
			"\t`SIZE`\tTEXT,\n" +
			"\t`STOCKCOUNT`\tINTEGER,\n" +
			"\t`ADDTOBAGID`\tBLOB,\n" +
			"\t`SKUCODE`\tTEXT,\n" +
			"\tPRIMARY KEY(Z_PK)\n" +
			")\n",
			"CREATE TABLE ZTSLCDELIVERYINFO ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZPRODUCTS INTEGER, ZHTML VARCHAR )",
			"CREATE TABLE ZTSLCLOOKBOOKITEM ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZIDENTIFIER VARCHAR, ZLOOKDESCRIPTION VARCHAR, ZNAME VARCHAR, ZSEASONTITLE VARCHAR, ZLOOKS BLOB )",
			"CREATE TABLE ZTSSTORE ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZLASTUPDATED TIMESTAMP, ZCATALOGID VARCHAR, ZDATABASEID VARCHAR, ZSTOREID VARCHAR )",
			"CREATE TABLE Z_1CHILDPRODUCTS ( Z_1CATEGORIES INTEGER, Z_4CHILDPRODUCTS INTEGER, PRIMARY KEY (Z_1CATEGORIES, Z_4CHILDPRODUCTS) )",
			"CREATE TABLE \"Z_1DECENDENTPRODUCTS\" (\n" +
			"\t`Z_1ANCESTORCATEGORIES`\tINTEGER,\n" +
			"\t`Z_4DECENDENTPRODUCTS`\tINTEGER\n" +
			")",
			"CREATE TABLE \"Z_1PARENTCATEGORIES\" (\n" +
			"\t`Z_1CHILDCATEGORIES`\tINTEGER,\n" +
			"\t`Z_1PARENTCATEGORIES`\tINTEGER,\n" +
			"\tPRIMARY KEY(Z_1CHILDCATEGORIES,Z_1PARENTCATEGORIES)\n" +
			")",
			"CREATE TABLE Z_METADATA (Z_VERSION INTEGER PRIMARY KEY, Z_UUID VARCHAR(255), Z_PLIST BLOB)\n",
			"CREATE TABLE Z_PRIMARYKEY (Z_ENT INTEGER PRIMARY KEY, Z_NAME VARCHAR, Z_SUPER INTEGER, Z_MAX INTEGER)"};
        
					// Overwritten on every pass, so it ends true only if the last statement also
					// succeeded.
					boolean tablesCreated = false;
		for (String tableSQL :tablesSql) {
			try {
				// The cursor from a CREATE TABLE holds no rows and is closed at once to free it.
				executeSQL(database, tableSQL).close();
				tablesCreated = true;
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				tablesCreated = false;

				return tablesCreated;
			}catch (RuntimeException e){
				e.printStackTrace();
				tablesCreated = false;
				return tablesCreated;
			}

		}

		return tablesCreated;
	}
    
    /**
     * Runs a statement with rawQuery and returns its cursor. rawQuery only prepares the query;
     * moving to the first row makes the cursor actually execute it, which is what makes a CREATE
     * TABLE take effect here. It logs the elapsed milliseconds and the row count (0 for a CREATE
     * TABLE), and rethrows any exception after printing it so the caller can stop.
     */
    private Cursor executeSQL(SQLiteDatabase database, String sql) throws SQLException{
        long start = System.currentTimeMillis();
        Cursor queryDBCursor;
        try{
	        queryDBCursor =  database.rawQuery(sql, null);
	        if(queryDBCursor!=null){
	            queryDBCursor.moveToFirst();
	        }
	        long elapsed = System.currentTimeMillis() - start;
	        RLog.d("DatabaseCreatorTIME", "SQL EXECUTED IN:  ["+ elapsed +"]");
	        RLog.d("DatabaseCreator", "EXECUTE SQL: " + sql + " : " +queryDBCursor.getCount());
        }
        catch(SQLException mSQLException){
        	mSQLException.printStackTrace();
        	throw mSQLException;
        }
		catch (RuntimeException e){
		e.printStackTrace();
		throw  e;

		}
        return queryDBCursor;
    }


}
