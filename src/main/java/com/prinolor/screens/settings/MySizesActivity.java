/*
 * Lists five clothing size categories with the value stored for each in default shared
 * preferences, showing "Choose" where none is saved. Tapping a row hides that list and shows a
 * second list. Its MySizesSelectionAdapter gets the option set and the preference key for that
 * category. hideSizeSelection ends the screen and starts it again from the same intent, so
 * onCreate rereads preferences and the main list shows the new value.
 */
package com.prinolor.screens.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.MySizesAdapter;
import com.prinolor.adapters.MySizesSelectionAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.utils.RLog;

public class MySizesActivity extends ArcadiaListActivity {

    ImageView close;
    /**
     * These are the row labels. Their order must match the values array built in onCreate and the
     * position branches in the click listener, or a row would show or edit the wrong size.
     */
    String[] names = { "SIZE", "GENERAL SIZE", "JEAN SIZE", "SHOE SIZE", "BRA SIZE" };
    SharedPreferences.Editor prefEditor;
    ListView sizeSelectionListView;
    SharedPreferences preferences;
    TextView mySizesLogoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysizes);

        mySizesLogoText = (TextView) findViewById(R.id.headerTitle);
        mySizesLogoText.setText(R.string.mysizestitle);

        close = (ImageView) findViewById(R.id.simpleHeaderCloseButton);
        sizeSelectionListView = (ListView) findViewById(R.id.sizeSelectionList);
        // Only one of the two lists is visible at a time, and the selection list stays hidden
        // until a row is tapped.
        sizeSelectionListView.setVisibility(View.GONE);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefEditor = preferences.edit();

        // Each key read here is the same string passed to MySizesSelectionAdapter for that
        // category in the click listener.
        String msSize = preferences.getString("msSize", "Choose");
        String msGeneralSize = preferences.getString("msGeneralSize", "Choose");
        String msJeanSize = preferences.getString("msJeanSize", "Choose");
        String msShoeSize = preferences.getString("msShoeSize", "Choose");
        String msBraSize = preferences.getString("msBraSize", "Choose");

        RLog.w("msSize", msSize);
        RLog.w("msGeneralSize", msGeneralSize);
        RLog.w("msJeanSize", msJeanSize);
        RLog.w("msShoeSize", msShoeSize);
        RLog.w("msBraSize", msBraSize);

        String[] values = new String[] { msSize, msGeneralSize, msJeanSize, msShoeSize,
                msBraSize };

        mySizesLogoText.setTypeface(BaseApplication.getTypeface(this));

        RLog.w("da", "da");

        setListAdapter(new MySizesAdapter(this, names, values));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position picks the option set and key: 0 is size, 1 general, 2 jean and 3
                // shoe. Any other position, which in practice is 4, falls to the bra branch.
                if (position == 0) {
                    sizeSelectionListView.setAdapter(new MySizesSelectionAdapter(
                            MySizesActivity.this, BaseApplication.MS_SIZE, "msSize"));
                } else if (position == 1) {
                    sizeSelectionListView.setAdapter(new MySizesSelectionAdapter(
                            MySizesActivity.this, BaseApplication.MS_GENERAL_SIZE,
                            "msGeneralSize"));

                } else if (position == 2) {
                    sizeSelectionListView.setAdapter(new MySizesSelectionAdapter(
                            MySizesActivity.this, BaseApplication.MS_JEAN_SIZE, "msJeanSize"));

                } else if (position == 3) {
                    sizeSelectionListView.setAdapter(new MySizesSelectionAdapter(
                            MySizesActivity.this, BaseApplication.MS_SHOE_SIZE, "msShoeSize"));

                } else {
                    sizeSelectionListView.setAdapter(new MySizesSelectionAdapter(
                            MySizesActivity.this, BaseApplication.MS_BRA_SIZE, "msBraSize"));
                }

                sizeSelectionListView.setVisibility(View.VISIBLE);
                getListView().setVisibility(View.GONE);
            }
        });
        RLog.w("da", "da");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Finishing and relaunching with getIntent() builds a fresh activity, so the stored sizes are
     * loaded again and the main list is shown instead of the selection list.
     */
    public void hideSizeSelection() {
        finish();
        startActivity(getIntent());
    }

}
