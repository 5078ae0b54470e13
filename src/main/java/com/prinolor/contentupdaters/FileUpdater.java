/*
 * Downloads one URL into a named file in the properties directory in the background, then reports
 * the Boolean result as a string to the callback when one is set.
 */
package com.prinolor.contentupdaters;

import com.prinolor.interfaces.TaskResponder;

public class FileUpdater extends GenericFileUpdater {

	protected TaskResponder callback;
	
	private String fileUrl;
	private String destinationFilename;

	public FileUpdater(TaskResponder callback, String fileUrl,
			String destinationFilename) {

		this.callback = callback;
		this.fileUrl = fileUrl;
		this.destinationFilename = destinationFilename;
	}

	/**
	 * Must call super, which sets propertiesDir, the folder updateFile writes into.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		return updateFile(fileUrl, destinationFilename);

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (callback != null) {
			callback.onPostExecute(result.toString(), null);
		}

	}

	/**
	 * Public hook so objects handed this task can post progress through it.
	 */
	public void publishTaskProgress(int progress) {
		publishProgress(progress);
	}

}
