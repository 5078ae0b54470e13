package com.prinolor.contentupdaters;

import com.prinolor.networking.NetworkingUtils;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class GenericFileUpdater extends BaseAsyncTask< Boolean > {

	private static final String TAG = "GenericFileUpdater";

	/**
	 * This is set in onPreExecute, so updateFile relies on the task having been started through
	 * execute.
	 */
	protected File propertiesDir;

	private static final int BUFFER_SIZE = 1024;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		/* Directory where the downloaded files are saved */
		propertiesDir = new File(PropertiesFetcher.getPropertiesPath());
	}

	/**
	 * Returns true only for HTTP 200 with the body fully written. Any other status, or an
	 * IOException, gives false.
	 */
	protected boolean updateFile(String fileUrl, String destinationFilename) {
		RLog.d(TAG, "Downloading: " + fileUrl);
		boolean result = false;
		HttpURLConnection conn = null;
		InputStream is = null;

		/*
		 * Request the file from the remote server.
		 */
		try {
			conn = NetworkingUtils.createConnection(fileUrl, "GET");
			conn.connect();

			/* If response code is 200 */
			int responseCode = conn.getResponseCode();
			RLog.d(TAG, "The response code is: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				// overwrite the file that has been previously downloaded
				// (if any)
				overwriteLocalFileWithStream(is, destinationFilename);

				result = true;
			} else {
				result = false;
				RLog.d(TAG, "Request has failed");
			}

		} catch (IOException e) {
			e.printStackTrace();
			RLog.d(TAG, "Request has failed");
		} finally {
			// The connection is released whether the request succeeded or failed.
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;

	}

	private void overwriteLocalFileWithStream(InputStream stream, String filename)
			throws IOException {
		int totalBytesRead = 0;
		int bytesRead = 0;
		byte[] inputBuffer = new byte[BUFFER_SIZE];
		// declare the target file where to download data.
		File destinationFile = new File(propertiesDir.getAbsolutePath() + "/" + filename);

		// check if it's the first time to download (create the file)
		// or overwrite it (delete the file first then create it again)
		if (destinationFile.exists() && destinationFile.isFile()) {
			// An existing file is deleted first. The FileOutputStream below then creates it again
			// and writes from the start.
			boolean fileDeleted = destinationFile.delete();
			RLog.d(TAG, "File: " + destinationFile + (fileDeleted ? " was " : " wasn't ")
					+ "deleted");
		} else {
			destinationFile.createNewFile();
		}

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(destinationFile));

		try {
			// read returns -1 at end of stream, and each pass writes only the bytes just read.
			while ((bytesRead = stream.read(inputBuffer)) != -1) {

				bos.write(inputBuffer, 0, bytesRead);

				totalBytesRead += bytesRead;
			}

			RLog.d(TAG, "totalBytesRead " + totalBytesRead);
		} finally {
			// close streams
			stream.close();
			bos.close();

			RLog.d(TAG, "Updated : " + propertiesDir.getAbsolutePath() + "/" + filename);
		}

	}

}
