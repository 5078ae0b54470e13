/*
 * Same drawer, keyboard and font setup as ArcadiaActivity, but for list screens, with Flurry
 * sessions instead of Analytics activity reports. A Flurry session is started in onStart only when
 * a Flurry API key is configured, while onStop ends the session without that check. Subclasses set
 * trackingName, which getTrackingName exposes.
 */
package com.prinolor.baseactivity;

import android.app.ListActivity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.tracking.GATrackerName;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.views.MainMenuView;

public class ArcadiaListActivity extends ListActivity {

    private MainMenuView mainMenuView;
    /**
     * Nothing in this class writes it, so getTrackingName returns null until a subclass sets it.
     */
    protected String trackingName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainMenuView = (MainMenuView) findViewById(R.id.left_drawer);
        if (mainMenuView != null) {
            mainMenuView.setupMainMenuView((DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.header_view_main_menu_button));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((BaseApplication) getApplication()).getTracker(GATrackerName.GA_GENERIC_APP_TRACKER);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up again after inflation because the lookup in onCreate runs before a subclass
        // such as ProductListActivity sets its layout.
        mainMenuView = (MainMenuView) findViewById(R.id.left_drawer);
        if (mainMenuView != null) {
            mainMenuView.setupMainMenuView((DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.header_view_main_menu_button));
        }

        // Applies the app font to text views under the content root; this runs after inflation so
        // those views exist.
        ActivityUtils.setupTextViewFont(this, getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        String flurryKey = PropertiesFetcher.getFlurryAPIKey(this);

        // A null or empty key skips starting the session, so no Flurry tracking happens for that
        // start.
        if (flurryKey != null && !flurryKey.equals("")) {
            TrackingFlurryHelper.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingFlurryHelper.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        if (mainMenuView != null && mainMenuView.isDrawerOpen()) {
            mainMenuView.closeMainMenuDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public MainMenuView getMainMenuView() {
        return mainMenuView;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
