package com.prinolor.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object into a Base64 string that fits in shared preferences, and back.
 */
public class ObjectSerializer
{
	public static String serialize(Serializable object) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Null or the empty string, which is what is stored when nothing was saved, gives null.
	 */
	public static Object deserialize(String string) throws IOException
	{
		if (string == null || string.length() == 0)
		{
			return null;
		}
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
		catch (IllegalArgumentException e)
		{
			// Not Base64: treated like any other unreadable payload.
			throw new IOException(e);
		}
	}
}
