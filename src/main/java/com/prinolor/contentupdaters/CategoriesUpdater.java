/*
 * Category refresh task. After the inherited FileUpdater step for the category feed succeeds, it
 * gunzips the stored file, parses it into parent categories and saves each one into the new
 * database file, reporting percent progress to the callback. A failed inherited step returns false
 * and nothing is parsed.
 */
package com.prinolor.contentupdaters;

import com.prinolor.database.DatabaseController;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.JWCategory;
import com.prinolor.networking.JWClient;
import com.prinolor.utils.DecompressZip;
import com.prinolor.utils.FileUtilities;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.File;

public class CategoriesUpdater extends FileUpdater {

    private int currentProgressPercentage = 0;

    public  CategoriesUpdater(TaskResponder callback) {
        super(callback, PropertiesFetcher.getJWCategoryFeedUrl(), PropertiesFetcher.getCategoriesRemoteFileName());
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Ignores the published values and sends the last percentage stored by doInBackground.
        callback.postProgress(currentProgressPercentage);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean wasSuccess = super.doInBackground(arg0);
        long startTime = System.currentTimeMillis();
        RLog.d(getClass().getSimpleName(), " --> Updating CATEGORIES");

        if (!wasSuccess) {
            return false;
        } else {
            String zipFilePath = PropertiesFetcher.getPropertiesPath() + File.separator + PropertiesFetcher.getCategoriesRemoteFileName();
            // The unpacked file sits beside the archive, with ".gz" removed from the name.
            File file = new File(zipFilePath.replace(".gz", ""));
            DecompressZip.gunzip(new File(zipFilePath), file);
            String content = FileUtilities.getFileContents(file);

            long dbInsertStartTime = System.currentTimeMillis();
            DatabaseController mDbController = new DatabaseController("jackwillsnew.sqlite");
            mDbController.open();

            JWCategory[] parentCategories = JWClient.parseCategoriesArray(content);

            // Each saved parent adds an equal share of 100; with 3 categories the increment is
            // 33.33, giving reported values 33 and then 66 after the first two saves.
            float progressPercentageIncrement = 100f / (float) parentCategories.length;
            float totalProgressPercentage = 0f;

            for(JWCategory parentCategory: parentCategories) {
                try {
                    mDbController.saveCategoryToDatabase(parentCategory);
                    totalProgressPercentage += progressPercentageIncrement;
                    currentProgressPercentage = (int) Math.floor(totalProgressPercentage);
                    publishProgress(currentProgressPercentage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mDbController.close();

            RLog.d(getClass().getSimpleName(), " <-- Finished updating CATEGORIES. Took: " + (System.currentTimeMillis() - startTime) + " (DB inserts took: " + (System.currentTimeMillis() - dbInsertStartTime) + ")");
            return true;
        }
    }
}
