package com.prinolor.utils;

import android.util.Log;

/**
 * Basic logging class.
 */
public class RLog
{
	
	/** The Constant IS_DEBUG. */
	private static final boolean IS_DEBUG		= false;

	/**
	 * Log a verbose message.
	 *
	 * @param TAG
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void v(String TAG, String msg)
	{
		// IS_DEBUG is a constant false, so every method here logs nothing. Callers still evaluate
		// their arguments, such as string concatenations.
		if (IS_DEBUG)
		{
			Log.v(TAG, msg);
		}
	}

	/**
	 * Log a message.
	 *
	 * @param TAG
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void d(String TAG, String msg)
	{
		if (IS_DEBUG)
		{
			Log.d(TAG, msg);
		}
	}

	/**
	 * Log an info message.
	 *
	 * @param TAG
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void i(String TAG, String msg)
	{
		if (IS_DEBUG)
		{
			Log.i(TAG, msg);
		}
	}

	/**
	 * Log a warning message.
	 *
	 * @param TAG
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void w(String TAG, String msg)
	{
		if (IS_DEBUG)
		{
			Log.w(TAG, msg);
		}
	}

	/**
	 * Log an error message.
	 *
	 * @param TAG
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void e(String TAG, String msg)
	{
		if (IS_DEBUG)
		{
			// Error logs are also silenced, so callers' caught exceptions produce no log output.
			Log.e(TAG, msg);
		}
	}
}
