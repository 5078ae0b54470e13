package com.prinolor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies streams and reads whole text files.
 */
public class FileUtilities
{
	private static final String TAG = "FileUtilities";

	/**
	 * Copies everything left in the input to the output. Neither stream is closed here.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	public static String getFileContents(String filePath)
	{
		return getFileContents(new File(filePath));
	}

	/**
	 * The file's text read as UTF-8, or null when the file is missing or cannot be read.
	 */
	public static String getFileContents(File file)
	{
		if (!file.isFile())
		{
			return null;
		}
		try
		{
			FileInputStream in = new FileInputStream(file);
			try
			{
				byte[] bytes = new byte[(int) file.length()];
				int offset = 0;
				int read;
				while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1)
				{
					offset += read;
				}
				return new String(bytes, 0, offset, StandardCharsets.UTF_8);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			RLog.e(TAG, "Failed to read " + file + ": " + e);
			return null;
		}
	}
}
