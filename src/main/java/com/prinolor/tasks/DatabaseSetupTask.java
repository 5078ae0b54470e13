/*
 * Copies the bundled database out of the assets via DatabaseHelper on a background thread, then
 * notifies the responder with two nulls.
 */
package com.prinolor.tasks;

import android.os.AsyncTask;

import com.prinolor.database.DatabaseHelper;
import com.prinolor.interfaces.TaskResponder;

public class DatabaseSetupTask extends AsyncTask<Void, Void, Void> {

	private TaskResponder callback;
	
	public DatabaseSetupTask(TaskResponder responder){
		callback = responder;
	}

	@Override
	protected Void doInBackground(Void... params) {
		DatabaseHelper.copyDatabaseFromAssets();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Called without a null check, so the constructor needs a non-null responder.
		callback.onPostExecute(null,null);
	}
}
