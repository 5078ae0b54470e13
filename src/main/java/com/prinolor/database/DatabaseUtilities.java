/*
 * Two static helpers: one reads a cursor column as text and one shows a short toast centred on the
 * screen.
 */
package com.prinolor.database;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.Toast;

public class DatabaseUtilities {

	public DatabaseUtilities() {

	}

	/**
	 * Any failure, such as a missing column, yields an empty string instead of an exception.
	 */
	public static String GetColumnValue(Cursor cur, String ColumnName) {
		String CValue = "";
		try {
			CValue = cur.getString(cur.getColumnIndex(ColumnName));
		} catch (Exception e) {
			
		}
		return CValue;
	}

	public static void ShowMessageBox(Context cont, String msg) {
		final Toast toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
