/*
 * Static helpers for app versions, alert dialogs, copying product lists and reading streams.
 * versionCheck ties most of them together: it reads the installed version name through
 * getAppVersion, compares it with the minimum and latest versions from PropertiesFetcher using
 * compareVersion, and shows a forced or optional update prompt through showAlert.
 * getCachedAppVersion and saveCurrentAppVersionToCache keep the last seen version name in the
 * default shared preferences under one key.
 */
package com.prinolor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.model.Product;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Utils
{
	private static final String CACHED_APP_VERION = "cachedAppVersion";
	
	/**
	 * Results of compareVersion, read as the first argument relative to the second.
	 */
	public static final int HIGHER = 1;
	public static final int SAME = 0;
	public static final int LOWER = -1;
	
	private static int compareVersion(String version1, String version2)
	{
	    if(version1.equals(version2))
	    {
	        return SAME;
	    }
	    // Every character other than a digit or a dot is dropped first, so "v2.10-beta" is
	    // compared as "2.10".
	    String v1 = version1.replaceAll("[^\\d.]", "");
	    String v2 = version2.replaceAll("[^\\d.]", "");
	    // split drops trailing empty pieces but keeps leading and inner ones, so "1..3" gives
	    // ["1", "", "3"] and a version with no digits at all gives [""].
	    String[] tVersions1 = v1.split("\\.");
	    String[] tVersions2 = v2.split("\\.");
	    int iterations = Math.min(tVersions1.length, tVersions2.length);
	    for(int i=0; i<iterations; i++)
	    {
	        String s1 = tVersions1[i];
	        String s2 = tVersions2[i];
	        // The first position where both segments are empty ends the comparison as SAME, even
	        // if later segments differ: "1..2" against "1..3" gives SAME.
	        if(s1.equals("") && s2.equals(""))
	            return SAME;
	        if(s1.equals(""))
	            return LOWER;
	        if(s2.equals(""))
	            return HIGHER;
	        // Segments that do not parse as an int, such as a digit run beyond Integer.MAX_VALUE,
	        // are skipped rather than compared. Example: "2.10" against "2.9" finds 2 equal to 2,
	        // then 10 greater than 9, giving HIGHER.
	        if(isInteger(s1) && isInteger(s2))
	        {
	            int int1 = Integer.parseInt(s1);
	            int int2 = Integer.parseInt(s2);
	             if(int1 != int2)
	            {
	                if(int1 > int2)
	                {
	                    return HIGHER;
	                }
	                else
	                {
	                    return LOWER;
	                }
	            }
	        }
	    }
	    // When every shared segment matches, the version with more segments wins: "1.2.0" against
	    // "1.2" gives HIGHER.
	    if(tVersions1.length > tVersions2.length)
	    {
	        return HIGHER;
	    }
	    else if(tVersions1.length < tVersions2.length)
	    {
	        return LOWER;
	    }
	    else
	    {
	        return SAME;
	    }
	}

	public static boolean isInteger(String text)
	{
		boolean isValid = false;
		try 
		{
			// valueOf accepts an optional sign and throws NumberFormatException for null, empty or
			// out-of-range text, which leaves the result false.
			Integer.valueOf(text);
			isValid = true;
		}
		catch(NumberFormatException ex)
		{

		}
		
		return isValid;
	}
	
	public static boolean isVersionLower(String actual, String expected)
	{
		// True only for LOWER; SAME and HIGHER both give false.
		return compareVersion(actual, expected) == LOWER;
	}
	
	public static String getAppVersion(Context context)
	{
		// Stays empty when the package lookup fails.
		String appVersion = "";
		try {
			   PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			   appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		} catch (NullPointerException e) {
		   e.printStackTrace();
		}
		return appVersion;
	}
	
	public static int getAppBuildNumber(Context context)
	{
		// Stays 0 when the package lookup fails.
		int buildNumber = 0;
		try {
			   PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			   buildNumber = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		} catch (NullPointerException e) {
		   e.printStackTrace();
		}
		return buildNumber;
	}

	public static String getCachedAppVersion(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string until saveCurrentAppVersionToCache has run.
		return settings.getString(CACHED_APP_VERION, "");

	}

	public static void saveCurrentAppVersionToCache(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// apply writes to disk in the background, but later reads of the same preferences see the
		// new value at once.
		preferences.edit().putString(CACHED_APP_VERION, getAppVersion(context)).apply();

	}

	public static void versionCheck(final Context context)
	{
		final Resources resources =context.getResources();
		
		final String currentAppVersion = getAppVersion(context);
		
		final String configLatestVersion = PropertiesFetcher.getConfigLatestVersion();
		final String configMinimumVersion = PropertiesFetcher.getConfigMinimumVersion();
		
		// Without both configured versions no prompt is shown at all.
		if (configLatestVersion != null && !configLatestVersion.isEmpty() &&
				configMinimumVersion != null && !configMinimumVersion.isEmpty())
		{
			final String appInStoreUrl = PropertiesFetcher.getConfigUpdateUrl();
			
			final DialogInterface.OnClickListener updateButtonClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInStoreUrl));
					context.startActivity(intent);
				}
			};
			
			// The minimum is checked first so the forced prompt wins over the optional one.
			// Example: installed "1.4", minimum "1.5", latest "2.0" gives the non-cancelable
			// prompt; installed "1.6" gives the optional prompt, and only right after start-up.
			if (isVersionLower(currentAppVersion, configMinimumVersion))
			{
				String minimumVersionTitle = PropertiesFetcher.getConfigMinimumVersionTitle();
				String minimumVersionMessage = PropertiesFetcher.getConfigMinimumVersionMessage();
				// Passing null for the negative label and listener leaves only the update button,
				// and cancelable false keeps back or outside taps from closing the dialog.
				showAlert(context, false, minimumVersionTitle, minimumVersionMessage, resources.getString(R.string.button_ok), null, updateButtonClickListener,null);
			}
			else if (isVersionLower(currentAppVersion, configLatestVersion) && BaseApplication.hasAppJustStarted())
			{
				String latestVersionTitle = PropertiesFetcher.getConfigLatestVersionTitle();
				String latestVersionMessage = PropertiesFetcher.getConfigLatestVersionMessage();
				showAlert(context, true, latestVersionTitle, latestVersionMessage, resources.getString(R.string.button_ok), resources.getString(R.string.button_dismiss), updateButtonClickListener,new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
				
				// Marking the start as handled makes the optional prompt appear at most once until
				// hasAppJustStarted reports true again.
				BaseApplication.setAppWasAlreadyStarted();
			}
		}
	}
	
	public static void showAlert(Context context, boolean cancelable, String title, String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);
		builder.setMessage(message);
		builder.setTitle(title);
		
		// A button is added only when both its label and its listener are non-null.
		if (positiveClickListener != null && positiveButton != null)
		{
			builder.setPositiveButton(positiveButton, positiveClickListener);
		}
		
		if (negativeClickListener != null && negativeButton != null)
		{
		    builder.setNegativeButton(negativeButton, negativeClickListener);
		}
		
		builder.show();
	}
	
	public static ArrayList<Product> cloneProductList(ArrayList<Product> list) 
	{
	    // Presized to the source, the new list keeps the same order and holds new Product objects
	    // built by the Product(Product) constructor.
	    ArrayList<Product> clonedList = new ArrayList<Product>(list.size());
	    for (Product product : list)
	    {
	        clonedList.add(new Product(product));
	    }
	    return clonedList;
	}
	
	/*
	 * Reads the whole stream into a string; the stream is not closed.
	 * Returns an empty string if reading fails.
	 */
	public static String convertStreamToString(InputStream data)
	{
		BufferedInputStream in = new BufferedInputStream(data);
		byte[] contents = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String s = "";
		try {
			int bytesRead = 0;
		    // Each read returns up to 1024 bytes or -1 at the end, and only bytesRead bytes are
		    // written, so a 2500-byte stream is copied as 1024, 1024 and 452.
		    while ((bytesRead = in.read(contents)) != -1) {
		        bytes.write(contents, 0, bytesRead);
		    }
		    // Decoded once at the end, as UTF-8, so a character split between chunks stays whole.
		    s = bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}
}
