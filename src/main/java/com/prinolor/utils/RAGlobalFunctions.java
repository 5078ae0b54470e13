package com.prinolor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.screens.MyBagActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android activity that also serves as a holder for preference, notebook, network and home-page
 * URL helpers; most instance methods need the Context passed to the constructor.
 */
public class RAGlobalFunctions extends ArcadiaActivity {
	// GET CONTEXT
	Context mContext;

	// Notebook Shared Preferences
	SharedPreferences preferences;
	SharedPreferences.Editor prefEditor;

	/**
	 * These size fields are static, so all instances share them; sizes starts as an empty array
	 * because sizesList is empty when the class loads.
	 */
	static ArrayList<String> sizesList = new ArrayList<String>();
	public static String[] sizes = new String[sizesList.size()];
	static String size = "";


	/**
	 * Constructor for RAGlobalFunctions
	 */
	public RAGlobalFunctions(Context c) {

		// Context Declaration
		mContext = c;

		// Activate Preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The Editor
		prefEditor = preferences.edit();

		// Force Clear Product Sizes List e.g. ('8','9','10','11')
		sizesList.clear();
		// Creating any new instance resets the shared size list and array for every other holder
		// too.
		sizes = new String[0];

	}


	/**
	 * Checking whether there is an network connection available.
	 *
	 * @param c
	 *            Context
	 *            to get access to system services.
	 * @return if a connection is available.
	 */
	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever any active network is reported; null means there is none.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}

	public static void showNoConnectionDialog(Context ctx) {
		// Final copy so the anonymous click listener below can use the context.
		final Context ctx1 = ctx;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setMessage(R.string.no_connection);
		builder.setTitle(R.string.no_connection_title);
		builder.setPositiveButton(R.string.settings,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ctx1.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		// Cancel and the back button only close the dialog; no further action is taken.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.show();
	}

	/**
	 * Method used to get a Bitmap from a specified URL.
	 *
	 * @param src
	 *            URL of the image to be returned.
	 * @return The Bitmap source.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		// Blocking network read; on Android this must run off the main thread. Returns null on
		// IOException, and also when the stream cannot be decoded as an image.
		Bitmap bitmap;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			RLog.e("Bitmap", "returned");

		} catch (IOException e) {
			e.printStackTrace();
			RLog.e("Exception", e.getMessage());
			bitmap = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}



	/**
	 * Method used to Product when Added to Notebook. Saved in Notebook
	 * SharedPreferences.
	 * 
	 * @param product
	 *            Product ID
	 */
	public Integer putInNotebook(String product) {
		// Overwrites the whole "notebookProducts" value, so callers must pass the complete
		// comma-separated id list. Always returns 1.
		prefEditor.putString("notebookProducts", product);
		RLog.w("Notebook Product ADDED", preferences.getString(
				"notebookProducts", "No"));
		prefEditor.commit();
		return 1;
	}

	/**
	 * Method used to Check if a an item is already in Notebook.
	 * 
	 * @param product
	 *            Product ID
	 */
	public Integer checkNotebookDuplicate(String product) {
		// Returns 1 on an exact match against a comma-separated entry and 0 otherwise, including
		// when nothing is stored. Entries are not trimmed. Example: stored "12,34,56" matches "34"
		// but not "3" or " 34".
		String products = preferences.getString("notebookProducts", null);
		if (products == null) {
			return 0;
		} else {
			String[] productsArray = products.split(",");
			for (int u = 0; u < productsArray.length; u++) {
				if (productsArray[u].equals(product)) {
					RLog.w("DUPLICATE", "YES");
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Method used to Remove a Product from the Notebook.
	 * 
	 * @param product
	 *            Product ID.
	 * @param pos
	 *            Product Position in Array.
	 */
	public void removeProductFromNotebook(String product, Integer pos) {
		// pos is only logged. Every entry equal to product is removed, not only one. Example:
		// "12,34,12" minus "12" gives "34". Expects "notebookProducts" to be stored.
		RLog.w("POS", pos.toString());
		String newProducts = "";
		String products = preferences.getString("notebookProducts", null);
		String[] productsArray = products.split(",");
		List<String> remainingProductsList = new ArrayList<String>();
		// Add Each Product to an ArrayList, except the Product to Be Removed
		for (int i = 0; i < productsArray.length; i++) {
			if (product.equals(productsArray[i].toString())) {
			} else {
				remainingProductsList.add(productsArray[i]);
			}
		}
		// Convert the ArrayList to a Simple Array
		String[] remainingProducts = remainingProductsList.toArray(new String[remainingProductsList.size()]);
		// Convert the Array Back to a String, adding commas when necessary
		for (int y = 0; y < remainingProducts.length; y++) {
			RLog.w("productsArray[y]", remainingProducts[y].toString());
			if (y == 0) {
				newProducts = newProducts + remainingProducts[y];
			} else {
				newProducts = newProducts + "," + remainingProducts[y];
			}
		}
		RLog.w("newProducts", newProducts);
		// See if there are any products left, Clear if none otherwise
		// commit the new Array
		if (remainingProducts.length == 0) {
			prefEditor.remove("notebookProducts");
			prefEditor.commit();
		} else {
			prefEditor.putString("notebookProducts", newProducts);
			prefEditor.commit();
		}
	}

	/**
	 * Method used to Remove All Products from the Notebook.
	 */
	public void removeAllProductFromNotebook() {
		prefEditor.remove("notebookProducts");
		prefEditor.commit();
	}

	/**
	 * Stores the list as JSON array text, e.g. ["a","b"] becomes ["a","b"] in JSON form. An empty
	 * list stores null, which removes the key.
	 */
	public void setStringArrayPref(Context context, String key,
			ArrayList<String> values) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		JSONArray a = new JSONArray();
		for (int i = 0; i < values.size(); i++) {
			a.put(values.get(i));
		}
		if (!values.isEmpty()) {
			editor.putString(key, a.toString());
		} else {
			editor.putString(key, null);
		}
		editor.commit();
	}

	/**
	 * Never returns null. A missing key or unparsable JSON gives an empty list; non-string
	 * elements are converted to text.
	 */
	public ArrayList<String> getStringArrayPref(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String json = prefs.getString(key, null);
		ArrayList<String> urls = new ArrayList<String>();
		if (json != null) {
			try {
				JSONArray a = new JSONArray(json);
				for (int i = 0; i < a.length(); i++) {
					String url = a.optString(i);
					urls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return urls;
	}


	
	/**
	 * Method used to Load Home Page URLs and Redirect Application
	 * Functionality.
	 * 
	 * @param passedURL
	 *            URL from Home Page
	 */
	public void loadFromHomePageUrl(String passedURL) {
		RLog.w("Override URL Loading", "YES");
		RLog.w("URL", passedURL);
		String[] splited = passedURL.split("/");
		for (int i = 0; i < splited.length; i++) {
			RLog.w("SPLITED URL" + i, splited[i]);
		}

		// SHOP
		RLog.w("SPLITTED 2", splited[2].toString());
		// Only the shop and shop-type comparisons trim; the other sections must match exactly.
		if (splited[2].trim().equals("shop")) {
			RLog.w("SHOP LOADING", "SHOP LOADING - TRUE");
			if (splited.length <= 3) {
			} else if (splited[3].trim().equals("category")) {
				// CATEGORY
				DatabaseController mDbController = new DatabaseController();
				mDbController.open();
				RLog.w("SPLITTED 3", splited[4]);
				Cursor categoryData = mDbController.getCategoryName(splited[4]);
				// Nothing opens when no category has this id; a found name is only logged.
				if (categoryData.moveToFirst()) {
					String name = categoryData.getString(categoryData
							.getColumnIndex("ZNAME"));
					RLog.w("Name", name);
					Intent intent = new Intent(mContext,
							MyBagActivity.class);
					mContext.startActivity(intent);
				}
				categoryData.close();
				mDbController.close();
			} else if (splited[3].trim().equals("product")) {
			} else if (splited[3].trim().equals("search")) {
			}

			// CONTENT
		} else if (splited[2].equals("content")) {
			RLog.w("CONTENT LOADING", "CONTENT LOADING - TRUE");

			// FOLLOW
		} else if (splited[2].equals("follow")) {
			RLog.w("FOLLOW LOADING", "FOLLOW LOADING - TRUE");

			// SHARE
		} else if (splited[2].equals("share")) {

			// SCAN
		} else if (splited[2].equals("scan")) {

			// NOTEBOOK
		} else if (splited[2].equals("notebook")) {

		} else if (splited[2].equals("register-mobile")) {

			// SETTINGS
		} else if (splited[2].equals("settings")) {

			// STORES
		} else if (splited[2].equals("stores")) {

			// MAGAZINE
		} else if (splited[2].equals("magazine")) {

		}

	}

	
	/**
	 * Method used to Load Home Page Categories from URLS.
	 * 
	 * @param categoryId
	 *            category id to look up.
	 * @return the category name, or "none" if it is not found.
	 */
	public static String loadFromHomePageCategory(Context context, String categoryId) {
		// Returns "none" when no row matches. The cursor and the database are closed on both
		// paths.
		DatabaseController mDbController = new DatabaseController();
		mDbController.open();
		String name;
		Cursor categoryData = mDbController.getCategoryName(categoryId);
		RLog.w("testdata", "" + categoryData.getCount());
		if (categoryData.getCount() == 0) {
			// If Product Not Found
			name = "none";
			RLog.w("CURSOR>0", "NO");
			categoryData.close();
			mDbController.close();

		} else {
			RLog.w("CURSOR>0", "YES");
			categoryData.moveToFirst();
			name = categoryData.getString(categoryData.getColumnIndex("ZNAME"));
			RLog.w("Name", name);
			categoryData.close();
			mDbController.close();
		}
		return name;
	}

	/**
	 * Method used to Load Home Page Categories.
	 * 
	 */
	public String loadFromHomePageCategory(String categoryId) {
		return loadFromHomePageCategory(mContext, categoryId);
	}
	
	
	/**
	 * Returns the URL unchanged.
	 */
	public String loadProductFromHomePage(String url){
		return url;
	}
	

	/**
	 * Returns -1 when no database name is stored, 1 for the populated file name and 0 for any
	 * other name.
	 */
	public static Integer checkDatabaseVersion(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String db = prefs.getString("databaseName", null);
		if (db == null) {
			return -1;
		} else if (db.equals("jackwillspopulated.sqlite")) {
			return 1;
		} else {
			return 0;
		}
	}

	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// labelRes is 0 when the manifest label is a literal rather than a string resource;
		// getString then cannot resolve it.
		int stringId = applicationInfo.labelRes;
		return context.getString(stringId);
	}

}
