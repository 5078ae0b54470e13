/*
 * Shows the help and information list and reports to GATrackingHelper how long it stayed on
 * screen. startTime is taken in onCreate and again in onRestart, and onStop sends the difference,
 * so each report covers one visible spell. For example, a screen started at 10,000 ms and stopped
 * at 25,000 ms reports 15,000.
 */
package com.prinolor.screens.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.HelpAndInfoAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.views.HeaderView;

import java.util.Calendar;

/**
 * Displays the 'Help and Information' screen
 */
public class HelpAndInfoActivity extends ArcadiaListActivity {
    /**
     * Epoch millis of the last onCreate or onRestart, which onStop measures from.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_and_info);

        setListAdapter(new HelpAndInfoAdapter(this));

        TextView helpLogoText = (TextView) findViewById(R.id.headerTitle);
        helpLogoText.setTypeface(BaseApplication.getTypeface(this));
        helpLogoText.setText(R.string.helptitle);

        ((HeaderView) findViewById(R.id.header_view)).enableCloseButton();

        // onRestart sets this again, so onStop reports the time since the screen was last shown.
        startTime = 0;

        // If reading the calendar throws, the system clock gives millis on the same epoch scale,
        // so the subtraction in onStop still holds.
        try {
            startTime = Calendar.getInstance().getTimeInMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();

        long currentTime = 0;

        try {
            currentTime = Calendar.getInstance().getTimeInMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
            currentTime = System.currentTimeMillis();
        }

        long timeOnScreen = currentTime - startTime;
        GATrackingHelper.trackHelpInfoTimeDuration(timeOnScreen);
    }

}
