/*
 * Keeps small pieces of app state in the default shared preferences of the application instance:
 * string sets for read blog URLs and recently scanned product ids, a serialized product list for
 * the notebook, a raw basket string, a first-start flag and the last installed version. Every
 * method is static and opens the preferences again through sharedPref, so nothing is cached
 * between calls and BaseApplication.instance must already be set. Set-valued updates read the
 * stored set, copy it into a new set, change the copy and write it back with commit, which writes
 * synchronously.
 */
package com.prinolor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prinolor.BaseApplication;
import com.prinolor.adapters.NotebookListAdapter;
import com.prinolor.model.Notebook;
import com.prinolor.model.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPreferenceHelper
{
	private static final String BASKET_SHARED_PREF_KEY = "basket_products";
	/**
	 * This key is read both as a string set by migrateOldNotebookData and as a serialized string
	 * by getNotebook.
	 */
	private static final String NOTEBOOK_SHARED_PREF_KEY = "notebook_products";
	private static final String RECENT_SCAN_SHARED_PREF_KEY = "recent_scan_products";
	private static final String BLOG_SHARED_PREF_KEY = "read_blog_urls";
	private static final String APP_HAS_STARTED_BEFORE = "has_started_up_before";
	private static final String APP_PREVIOUSLY_INSTALLED_VERSION = "last_app_version";
	
	private static SharedPreferences sharedPref()
	{
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
	}

	private static SharedPreferences.Editor sharedPrefEditor()
	{
		return sharedPref().edit();
	}

	private static Set<String> getValues(String key)
	{
		// Gives a new empty set when the key is absent; a set taken from the preferences must not
		// be changed in place, which is why the writers below copy it first.
		Set<String> values = sharedPref().getStringSet(key, new HashSet<String>());
		return values;
	}
	
	private static void setValues(Set<String> values, String key)
	{
		SharedPreferences.Editor prefsEditor = sharedPrefEditor();
		
		prefsEditor.putStringSet(key, values);
		prefsEditor.commit();
	}

	private static void removeValues(String key)
	{
		SharedPreferences.Editor prefsEditor = sharedPrefEditor();
		
		prefsEditor.remove(key);
		prefsEditor.commit();
	}
	
	// Returns only the stored product ids whose product data can still be loaded.
	// The sharedPreferencesKey should be one of the NOTEBOOK or RECENT_SCANS keys.
	private static Set<String> getSanitizedProductIds(String sharedPreferencesKey)
	{
		// Ids whose product data cannot be loaded are only left out of the result; the stored set
		// still keeps them.
		Set<String> safeSet = new HashSet<String>();
		Set<String> productIds = SharedPreferenceHelper.getValues(sharedPreferencesKey);

		for (String productId : productIds)
		{
			Product product = NotebookListAdapter.loadProductData(productId);
			if (product != null)
			{
				safeSet.add(productId);
			}
		}

		return safeSet;
	}

	public static void setBlogAsRead(String blogURL)
	{
	    // Copying into a fresh set leaves the instance from getStringSet untouched and hands
	    // putStringSet a new object; adding a URL that is already stored leaves the set as it was.
	    Set<String> editedValues = new HashSet<String>();
	    Set<String> values = getValues(BLOG_SHARED_PREF_KEY);
	    editedValues.addAll(values);
	    editedValues.add(blogURL);
	    setValues(editedValues, BLOG_SHARED_PREF_KEY);
	}
	
	public static boolean blogAlreadyRead(String blogURL)
	{
	    Set<String> values = getValues(BLOG_SHARED_PREF_KEY);
	    return values.contains(blogURL);
	}
	
	public static void setProductAsScanned(String productID, Context context)
	{
	    Set<String> editedValues = new HashSet<String>();
	    Set<String> values = getValues(RECENT_SCAN_SHARED_PREF_KEY);
	    editedValues.addAll(values);
	    editedValues.add(productID);
	    setValues(editedValues, RECENT_SCAN_SHARED_PREF_KEY);
	}
	
	public static void removeProductFromScanned(String productId)
	{
	    Set<String> editedValues = new HashSet<String>();
	    Set<String> values = getValues(RECENT_SCAN_SHARED_PREF_KEY);
	    editedValues.addAll(values);
	    // Removing an id that is not stored still writes the same set back.
	    editedValues.remove(productId);
	    setValues(editedValues, RECENT_SCAN_SHARED_PREF_KEY);
	}
	
	public static Set<String> getRecentlyScannedProducts() 
	{
	    // Returns the stored set itself, including ids with no loadable product, so callers must
	    // not change it.
	    return getValues(SharedPreferenceHelper.RECENT_SCAN_SHARED_PREF_KEY);
	}
	
	public static void removeRecentlyScanned()
	{
		removeValues(SharedPreferenceHelper.RECENT_SCAN_SHARED_PREF_KEY);
	}
	
	public static Set<String> getSanitizedRecentlyScannedProducts()
	{
		return SharedPreferenceHelper.getSanitizedProductIds(SharedPreferenceHelper.RECENT_SCAN_SHARED_PREF_KEY);
	}
	
	public static void setNotebook(ArrayList<Product> productsList)
	{
		try
		{
			// If serialization throws IOException, only the error is logged and the notebook
			// stored before stays unchanged.
			String serializedProductList = ObjectSerializer.serialize(productsList);
			SharedPreferences.Editor prefsEditor = sharedPrefEditor();
			prefsEditor.remove(NOTEBOOK_SHARED_PREF_KEY);
			prefsEditor.putString(NOTEBOOK_SHARED_PREF_KEY, serializedProductList);
			prefsEditor.commit();
		}
		catch (IOException e)
		{
			RLog.e("setNotebook", e.getLocalizedMessage());
		}
	}

	public static ArrayList<Product> getNotebook()
	{
		ArrayList<Product> productList = null;

		try
		{
			String serializedNotebookList = sharedPref().getString(NOTEBOOK_SHARED_PREF_KEY, "");
			productList = (ArrayList<Product>) ObjectSerializer.deserialize(serializedNotebookList);
		}
		catch (ClassCastException e)
		{
			RLog.e("getNotebook", e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			RLog.e("getNotebook", e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			RLog.e("getNotebook", e.getLocalizedMessage());
		}

		// Every failure, including a ClassCastException when the stored data has another type,
		// leaves productList null, so the method always returns a list, empty when nothing usable
		// is stored.
		if (productList == null)
		{
			productList = new ArrayList<Product>();
		}

		return productList;
	}

	// Adds products stored as a set of ids under the notebook key to the notebook
	public static void migrateOldNotebookData() {
		try
		{
			// When the key already holds the string written by setNotebook, getStringSet throws
			// ClassCastException and the empty catch turns the migration into a no-op; ids with no
			// loadable product are skipped.
			Set<String> values = getValues(NOTEBOOK_SHARED_PREF_KEY);

			for (String productId : values)
			{
				Product product = NotebookListAdapter.loadProductData(productId);
				if (product != null)
				{
					Notebook.addProductToNotebook(product);
				}
			}
		}
		catch (Exception e)
		{

		}
	}
	
	public static void setBasket(String data) 
	{
		SharedPreferences.Editor prefsEditor = sharedPrefEditor();
		prefsEditor.remove(BASKET_SHARED_PREF_KEY);
		prefsEditor.putString(BASKET_SHARED_PREF_KEY, data);
		prefsEditor.commit();
	}
	
	public static String getBasket()
	{
		// Empty string when no basket has been saved.
		return sharedPref().getString(BASKET_SHARED_PREF_KEY, "");
	}
	
	public static void setAppHasBeenStartedBefore()
	{
		SharedPreferences.Editor prefsEditor = sharedPrefEditor();
		prefsEditor.putBoolean(APP_HAS_STARTED_BEFORE, true);
		prefsEditor.commit();
	}
	
	public static boolean hasAppBeenStartedBefore()
	{
		// False until setAppHasBeenStartedBefore has committed true once.
		return sharedPref().getBoolean(APP_HAS_STARTED_BEFORE, false);
	}
	
	public static void setAppPreviouslyInstalledVersion(String version)
	{
		SharedPreferences.Editor prefsEditor = sharedPrefEditor();
		prefsEditor.putString(APP_PREVIOUSLY_INSTALLED_VERSION, version);
		prefsEditor.commit();
	}

	public static String getAppPreviouslyInstalledVersion()
	{
		// Empty string until a version has been saved.
		return sharedPref().getString(APP_PREVIOUSLY_INSTALLED_VERSION, "");
	}

}
