package com.prinolor.utils;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class Factory
{

	private static String	TAG	= "Factory";

	/**
	 * Populates an object, if it has the corresponding declared fields, with data from a JSONObject.
	 * 
	 * @param object The object to be populated with data.
	 * @param info The information for the object in JSON format.
	 */
	public static void populateObjectWithInfo( Object object, JSONObject info )
	{
		Class<?> objectClass = object.getClass();

		// Iterate through the keys of a JSON object
		Iterator<?> iter = info.keys();
		while (iter.hasNext())
		{

			String key = (String) iter.next();

			// Try and find a declared field in the data-entity with the given name
			Field f;
			try
			{
				f = objectClass.getDeclaredField(key);

				// Retrieve the value stored in the key

				Object o = null;
				try
				{
					o = info.get(key);
				}
				catch (JSONException e)
				{
					RLog.d(TAG, e.getLocalizedMessage());
				}

				RLog.d(TAG, o.toString());

				// Make the field accessible
				f.setAccessible(true);

				// Attempt to set the data
				f.set(object, o);
			}
			catch (NoSuchFieldException e)
			{
				RLog.d(TAG, e.getLocalizedMessage());
			}
			catch (IllegalArgumentException e)
			{
				RLog.d(TAG, e.getLocalizedMessage());
			}
			catch (IllegalAccessException e)
			{
			}
			catch (Exception e)
			{
				RLog.d(TAG, e.getLocalizedMessage());
			}

		}
	}

}
