/*
 * Runs a content refresh as a chain of async tasks that all report to one shared responder.
 * updateContent decides whether to run: after an app version change it first deletes the cached
 * property files and reruns property setup; otherwise it refreshes only once the stored
 * last-update time is older than the configured interval. A refresh creates the new database, then
 * runs the queued updaters one at a time, each started after the previous one succeeds. When the
 * queue empties it records the time, swaps the databases, tracks the duration and refreshes the
 * homepage.
 */
package com.prinolor.contentupdaters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prinolor.BaseApplication;
import com.prinolor.database.DatabaseHelper;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.tasks.DatabaseCreatorTask;
import com.prinolor.tasks.PropertiesSetupTask;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ContentUpdater {

    // Epoch milliseconds, kept as a long (a float rounds them by a minute or more). The name is not
    // the earlier float preference's "lastUpdateTimestamp", which getLong could not read.
    private static final String LAST_UPDATE_TIMESTAMP_PREFERENCE = "lastUpdateTimestampMillis";

    /**
     * Last completed refresh time in epoch milliseconds; 0 means none is stored, which forces a
     * refresh.
     */
    private static long lastDbUpdateTimestamp;
    private static int totalCurrentProgressPercentage = 0;

    /**
     * Pending updaters in run order; the head is the one running, and it is removed only when it
     * reports success.
     */
    private static ArrayList<BaseAsyncTask> listOfAsyncTasks;
    /**
     * The context that started the refresh; it receives all progress and results.
     */
    private static TaskResponder firstCallback;
    private static long updateStartTime;

    /**
     * Shared callback for every task in the chain, including DatabaseCreatorTask, which is not
     * queued; currentRunningTask stays null until the first queued updater starts.
     */
    private static TaskResponder responder = new TaskResponder() {
        private BaseAsyncTask currentRunningTask;

        @Override
        public void onPreExecute() {
            // Forwarded only when no queue is pending, so a queued updater starting does not reach
            // the caller again.
            if (isTaskListEmpty()) {
                firstCallback.onPreExecute();
            }
        }

        @Override
        public void postProgress(Integer progress) {
            if (!isTaskListEmpty()) {
                firstCallback.postProgress(progress);
            }
        }

        @Override
        public void onPostExecute(String identifier, String responseBodyOrPath) {
            // "true" (any case) means success. Anything else ends the chain: the remaining queued
            // tasks are dropped, and the caller receives "false".
            if (Boolean.valueOf(identifier)) {
                // An empty or never-built queue leaves nothing to chain, so the result goes
                // straight to the caller at 99 percent.
                if (isTaskListEmpty()) {
                    firstCallback.postProgress(99);
                    firstCallback.onPostExecute(identifier, responseBodyOrPath);
                } else  {
                    // Null right after DatabaseCreatorTask finishes, since that task was never
                    // queued; otherwise the finished updater is dequeued and progress resets to 0
                    // for the next one.
                    if (currentRunningTask != null) {
                        listOfAsyncTasks.remove(currentRunningTask);
                        firstCallback.postProgress(0);
                    }
                    if (!listOfAsyncTasks.isEmpty()) {
                        currentRunningTask = listOfAsyncTasks.get(0);
                        currentRunningTask.execute();
                    } else {
                        // The timestamp is stored and the new database replaces the populated one
                        // before the homepage update runs.
                        markDBLastUpdatedTime(BaseApplication.instance);
                        finishContentUpdating(BaseApplication.instance);
                        trackUpdateDurationTime();

                        firstCallback.postProgress(50);
                        new HomepageUpdater(new TaskResponder() {
                            @Override
                            public void onPreExecute() {}

                            @Override
                            public void postProgress(Integer progress) {}

                            @Override
                            public void onPostExecute(String identifier, String responseBodyOrPath) {
                                // The caller gets two results: first the homepage response under
                                // "homepageWasUpdated", then "true" after progress reaches 100.
                                firstCallback.onPostExecute("homepageWasUpdated", responseBodyOrPath);
                                firstCallback.postProgress(100);
                                firstCallback.onPostExecute("true", null);
                            }
                        }).execute();
                    }

                }
            } else {
                // Clearing the queue stops the chain, since no later task is started.
                listOfAsyncTasks.clear();
                firstCallback.onPostExecute("false", null);
            }
        }

        private boolean isTaskListEmpty() {
            return listOfAsyncTasks == null || listOfAsyncTasks.size() <= 0;
        }
    };

    public static void updateContent(final Context context) {
        // Loaded before the checks below, since appContentShouldBeUpdated compares against this
        // cached value.
        lastDbUpdateTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_UPDATE_TIMESTAMP_PREFERENCE, 0);

        // A version change always refreshes content, but only after PropertiesSetupTask rebuilds
        // the property files.
        if (appVersionChanged(context)) {
            updateLocalStorageFiles(new TaskResponder() {
                @Override
                public void onPreExecute() {}

                @Override
                public void postProgress(Integer progress) {}

                @Override
                public void onPostExecute(String identifier, String responseBodyOrPath) {
                    updateAppContent(context);
                }
            });
        } else if (appContentShouldBeUpdated(context)) {
            updateAppContent(context);
        }

        // Runs at once, not after the async work, so the new version is cached even if the refresh
        // later fails.
        Utils.saveCurrentAppVersionToCache(context);
    }

    private static void updateAppContent(Context context) {
        // The context must implement TaskResponder, or this cast throws ClassCastException.
        firstCallback = (TaskResponder) context;
        firstCallback.onPreExecute();

        try {
            updateStartTime = Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            updateStartTime = System.currentTimeMillis();
        }

        GATrackingHelper.trackCatalogueUpdateTime(updateStartTime);

        // Queue order is run order: config first, shop page last.
        addTaskToList(new ConfigUpdater(responder));
        addTaskToList(new HelpAndInfoUpdater(responder));
        addTaskToList(new CategoriesUpdater(responder));
        addTaskToList(new ProductsUpdater(responder));
        addTaskToList(new LooksUpdater(responder));
        addTaskToList(new StoresUpdater(responder));
        addTaskToList(new ShopPageUpdater(responder));

        // Starts the chain; when it succeeds, the responder launches the first queued updater.
        new DatabaseCreatorTask(context, responder).execute();
    }

    private static void updateLocalStorageFiles(TaskResponder taskResponder) {
        ArrayList<String> propertyFiles = new ArrayList<String>();
        propertyFiles.add("app.properties");
        propertyFiles.add("JWConfig.json");
        propertyFiles.add("JWSettingsMenu.json");

        for (String fileName: propertyFiles) {
            File file = new File(PropertiesFetcher.getPropertiesPath() + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        }

        new PropertiesSetupTask(taskResponder).execute();
    }

    public static void markDBLastUpdatedTime(Context context) {
        long timestamp;
        try {
            timestamp = Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            timestamp = System.currentTimeMillis();
        }

        // A zero time is never stored, since 0 is read as no previous update.
        if (timestamp != 0) {
            setLastExecutionTimestamp(timestamp, context);
        }
    }

    public static boolean appContentShouldBeUpdated(Context context) {
        boolean shouldUpdate = true;

        // With a one-hour interval and a last update 30 minutes ago, the gap is 1,800,000 ms,
        // below 3,600,000, so there is no refresh; a zero stored time or a version change keeps
        // the default of true.
        if (lastDbUpdateTimestamp != 0 && !appVersionChanged(context)) {
            long timestamp;
            try {
                timestamp = Calendar.getInstance().getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
                timestamp = System.currentTimeMillis();
            }

            long timePassedSinceLastUpdate = timestamp - lastDbUpdateTimestamp;

            if (timePassedSinceLastUpdate < PropertiesFetcher.getDatabaseUpdateIntervalMillis()) {
                shouldUpdate = false;
            }
        }

        return shouldUpdate;
    }

    private static boolean appVersionChanged(Context context) {
        String cachedAppVersion = Utils.getCachedAppVersion(context);
        String currentAppVersion = Utils.getAppVersion(context);
        // True when the cached version is reported lower than the installed one, as after an
        // upgrade.
        return Utils.isVersionLower(cachedAppVersion, currentAppVersion);
    }

    public static void setLastExecutionTimestamp(long timestamp, Context context) {
        // Also updates the in-memory copy, so later checks in this process see the new time
        // without rereading preferences.
        lastDbUpdateTimestamp = timestamp;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(LAST_UPDATE_TIMESTAMP_PREFERENCE, lastDbUpdateTimestamp).apply();
    }


    private static void addTaskToList(BaseAsyncTask task) {
        if (listOfAsyncTasks == null) {
            listOfAsyncTasks = new ArrayList<BaseAsyncTask>();
        }
        listOfAsyncTasks.add(task);
    }

    // ---------------- DB Swapping.
    private static boolean finishContentUpdating(Context context) {
        String path = DatabaseHelper.getDatabaseDirForContext(context);

        File currentPopulatedDatabase = new File(path + "/jackwillspopulated.sqlite");
        File currentPopulatedDatabaseTemp = new File(path + "/jackwillspopulated.sqlite_temp");
        // The current database is moved aside first so the rename below has a free target. If that
        // rename fails the old database is moved back; if it succeeds the old copy is deleted.
        currentPopulatedDatabase.renameTo(currentPopulatedDatabaseTemp);

        File newlyCreatedDatabase = new File(path + "/jackwillsnew.sqlite");
        File finalSwappedNameDatabase = new File(path + "/jackwillspopulated.sqlite");
        boolean result = newlyCreatedDatabase.renameTo(finalSwappedNameDatabase);
        if (result) {
            currentPopulatedDatabaseTemp.delete();
        } else {
            currentPopulatedDatabaseTemp.renameTo(currentPopulatedDatabase);
        }

        return result;
    }

    private static void trackUpdateDurationTime() {
        long now;
        try {
            now = Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            now = System.currentTimeMillis();
        }
        long duration = (now - updateStartTime);

        GATrackingHelper.trackCatalogueUpdateDuration(duration);
    }

}
