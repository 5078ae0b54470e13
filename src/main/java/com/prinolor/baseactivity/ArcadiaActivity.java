/*
 * Base screen that binds an optional left navigation drawer, keeps the soft keyboard hidden,
 * applies the app font to the inflated content, and reports each visible period to Google
 * Analytics. The drawer is looked up both in onCreate and again in setContentView, so it gets
 * bound whichever order a subclass calls these in. onBackPressed then uses the bound drawer,
 * closing it if open before the screen is left.
 */
package com.prinolor.baseactivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.tracking.GATrackerName;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.views.MainMenuView;

public class ArcadiaActivity extends Activity {

    private MainMenuView mainMenuView;
    public String trackingName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when no layout with the drawer id is set yet or the layout has none; onBackPressed
        // checks for null, and getMainMenuView may return null.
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
        mainMenuView = (MainMenuView) findViewById(R.id.left_drawer);
        if (mainMenuView != null) {
            mainMenuView.setupMainMenuView((DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.header_view_main_menu_button));
        }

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
        // Paired with reportActivityStop in onStop so Analytics sees each visible span of the
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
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
}
