/*
 * Makes sure the properties folder exists and holds five named files. If any of them is missing,
 * only those are copied from the asset root, and then every file under the fonts asset folder is
 * copied in too. The responder is told when the work is done. A file that fails to copy is logged
 * and skipped, so the task still finishes even when some files are absent.
 */
package com.prinolor.tasks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.prinolor.BaseApplication;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.FileUtilities;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PropertiesSetupTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "PropertiesSetupTask";

    /**
     * Called in onPostExecute without a null check, so it must not be null.
     */
    private TaskResponder callback;
	
	public PropertiesSetupTask(TaskResponder responder){
        callback = responder;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
       // Takes the application context from the static application instance, not from the caller.
       Context context =  BaseApplication.instance.getApplicationContext(); 

	   File propertiesFolder = new File(PropertiesFetcher.getPropertiesPath());

       if (!propertiesFolder.exists()){
           // Created before listing so that the folder's contents can be read on first run.
           propertiesFolder.mkdirs();
       }

       ArrayList<String> propertyFiles = new ArrayList<String>();
       propertyFiles.add("app.properties");
       propertyFiles.add("home.html");
       propertyFiles.add("shop.html");
       propertyFiles.add("JWConfig.json");
       propertyFiles.add("JWSettingsMenu.json");

       ArrayList<String> missingFiles = new ArrayList<String>();
       // Matching uses File.equals, which compares paths. An entry that listFiles returns for a
       // folder "P" has the path "P/app.properties", and this equals the File built below from "P"
       // + separator + "app.properties".
       List<File> existingFiles = Arrays.asList(propertiesFolder.listFiles());
	   for(String file : propertyFiles){
	   		if(!existingFiles.contains(new File(PropertiesFetcher.getPropertiesPath()+File.separator+file))){
                missingFiles.add(file);
	   		}
	   }

		// When all five files are present, nothing is copied, not even the fonts.
		if (missingFiles.size() > 0){
		    long timeIn;
		    try {
		    	// copy the missing files and the fonts from the assets folder
		    	AssetManager assetManager = context.getAssets();
		    	timeIn = System.currentTimeMillis();
                
                String[] missingFileNames = new String[missingFiles.size()];
                missingFiles.toArray(missingFileNames);
                
                // An empty asset directory means the asset root, so the names are opened as they
                // are.
                copyFilesFromAssets(assetManager, "", propertiesFolder, missingFileNames);
                
		    	String fontsDir = "fonts";
		        // list returns every name in the assets' fonts folder, and each one is copied
		        // straight into the properties folder, replacing any file of the same name.
		        String[] fontList = assetManager.list(fontsDir);
		    	copyFilesFromAssets(assetManager, fontsDir, propertiesFolder, fontList);
		        RLog.d(TAG, "initialCheck(): Time elapsed: " + (System.currentTimeMillis() - timeIn));
		    	
		    } catch (IOException e) {
		        // Reached when listing the fonts fails. Failures on single files are handled
		        // inside copyFilesFromAssets.
		        RLog.e(TAG, "Failed to copy assets." +  e.toString());
		    }
		}
		return null;
	}
	
	 /**
	 * Copies an array of files from the assets folder to a specified destination directory
	 * 
	 * @param assetManager
	 * @param assetsDir - assets folder directory to be copied from
	 * @param destDir - directory to copy file into
	 * @param fileList - Actual array of files in the specified assetsDir
	 */
    private static void copyFilesFromAssets(AssetManager assetManager,
	        String assetsDir, File destDir, String[] fileList) {
	    // Each file is copied on its own, so one failure does not stop the files after it.
	    for (String fileName : fileList){
	        try {
	        	// For assetsDir "fonts" and "a.ttf", this opens "fonts/a.ttf" but writes
	        	// destDir/a.ttf, so the subfolder is flattened.
	        	String targetName = (assetsDir.equals("") ? fileName : assetsDir + "/" + fileName);
	        	InputStream in = assetManager.open(targetName);
	        	OutputStream out = new BufferedOutputStream(new FileOutputStream(destDir.getAbsolutePath() + "/" + fileName));
		
	           FileUtilities.copyFile(in, out);
	           in.close();
	           // Flushing pushes the buffered bytes to the file before it is closed.
	           out.flush();
	           out.close();
	        } catch (IOException e) {
	            RLog.e(TAG, "Failed to copy asset file: " + fileName + ": " + e);
	        }       
	    }
	}
	
	 @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        callback.onPostExecute(null,null);
	    }

}
