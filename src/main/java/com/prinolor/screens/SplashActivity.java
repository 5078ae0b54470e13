/*
 * Shows the splash layout while startup work runs in a fixed chain, then opens the home screen.
 * onCreate records the start time, sets the database name and version from stored preferences, and
 * starts DatabaseSetupTask. That task's responder starts PropertiesSetupTask. The properties
 * responder opens HomeActivity once the splash has been visible for at least SPLASHTIME, using a
 * delayed handler message when the tasks finish early. startHomeActivity checks the instance
 * field, which onDestroy clears, so a late task or message does nothing after the activity is
 * gone.
 */
package com.prinolor.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.database.DatabaseHelper;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.tasks.DatabaseSetupTask;
import com.prinolor.tasks.PropertiesSetupTask;
import com.prinolor.tracking.GATrackerName;

/**
 * Displays initially on app open.
 * - Completes any startup tasks
 * - Bootstraps the app
 */
public class SplashActivity extends Activity
{

  // ---------------------------------------------------------------------------
  // Constants
  // ---------------------------------------------------------------------------

  private static final String PREFERENCE_DATABASE_NAME = "databaseName";
  private static final String PREFERENCE_DATABASE_VERSION = "databaseVersion";
  /**
   * Minimum time in milliseconds the splash stays on screen, measured from the start of onCreate.
   */
  private static final long SPLASHTIME = 1000;
  /**
   * The only message code splashHandler acts on.
   */
  private final static int STOPSPLASH = 0;

  // ---------------------------------------------------------------------------
  // Private members
  // ---------------------------------------------------------------------------

  private long startTime = 0;
  /**
   * Set in onCreate and cleared in onDestroy; a null value tells startHomeActivity the screen is
   * gone.
   */
  private SplashActivity instance;
  private SharedPreferences preferences;

  // ---------------------------------------------------------------------------
  // Lifecycle
  // ---------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    startTime = System.currentTimeMillis();
    instance = this;

    setContentView(R.layout.splash);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // Stored preferences override the default file name and version 1. They are set on
    // DatabaseHelper before the setup task starts.
    DatabaseHelper.setDbName(preferences.getString(PREFERENCE_DATABASE_NAME, "jackwillspopulated.sqlite"));
    DatabaseHelper.setDbVersion(preferences.getInt(PREFERENCE_DATABASE_VERSION, 1));

    /**
     * This kicks off the entire flow of background tasks
     */
    DatabaseSetupTask databaseSetupTask = new DatabaseSetupTask(databaseSetupTaskResponder);
    // Field initialisers run before onCreate, so databaseSetupTaskResponder already exists when it
    // is passed here.
    databaseSetupTask.execute();

    // Initialise the generic app tracker
    ((BaseApplication) getApplication()).getTracker(GATrackerName.GA_GENERIC_APP_TRACKER);
  }

  @Override
  protected void onDestroy() {
    instance = null;
    super.onDestroy();
  }

  /**
   * Finishing the splash after starting the home screen keeps back navigation from returning to
   * it.
   */
  protected void startHomeActivity() {

    // The startup tasks may finish after the user has left the splash or it has been recreated.
    if (instance == null || isFinishing()) {
      return;
    }
    Intent intent = new Intent(instance, HomeActivity.class);
    instance.startActivity(intent);
    instance.finish();
  }

  // ---------------------------------------------------------------------------
  // Private classes
  // ---------------------------------------------------------------------------

  private TaskResponder databaseSetupTaskResponder = new TaskResponder() {
    @Override
    public void onPreExecute() {
    }

    // The properties task starts only when this callback runs, after database setup; the version
    // values passed in are not used.
    @Override
    public void onPostExecute(String databaseVersion, String databaseVersionDateTime) {

      PropertiesSetupTask propertiesSetupTask = new PropertiesSetupTask(propertiesSetupTaskResponder);
      propertiesSetupTask.execute();
    }

    @Override
    public void postProgress(Integer progressindex) {
    }
  };

  /**
   * Decides when the home screen opens, once the properties task has completed.
   */
  private TaskResponder propertiesSetupTaskResponder = new TaskResponder() {
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(String databaseVersion, String databaseVersionDateTime) {

      // wait so splash screen stays for a minimum of SPLASHTIME ms before opening next activity
      long remainingTime = SPLASHTIME - (System.currentTimeMillis() - startTime);

      // For example, if the tasks finish 300 ms after onCreate, remainingTime is 700 and the home
      // screen opens after a 700 ms delay. At 1500 ms it is -500, so the home screen opens at
      // once.
      if (remainingTime > 0) {
        Message msg = new Message();
        msg.what = STOPSPLASH;
        splashHandler.sendMessageDelayed(msg, remainingTime);
      } else {
        startHomeActivity();
      }
    }

    @Override
    public void postProgress(Integer progressindex) {
    }
  };


  /**
   * Created with no Looper argument while the activity is constructed, so delayed messages are
   * handled on the main thread.
   */
  private Handler splashHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case STOPSPLASH://Wait a minimum time for startup Splash screen then load next Activity
          startHomeActivity();
          break;
      }
      super.handleMessage(msg);

    }
  };

}
