/*
 * Drives MySizesActivity through Robolectric, one size row after another. For each of the five
 * rows it taps the row and checks the sizeSelectionList shown against the matching BaseApplication
 * array, entry by entry. It then picks that list's last value through tapValue. At the end it
 * reads every row's value text, so the test fails if a row opened another row's list or lost its
 * pick.
 */
package com.prinolor.screens.settings;

import android.content.Intent;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.prinolor.TestHost.row;
import static com.prinolor.TestHost.text;
import static com.prinolor.jobs.MySizesTest.tapValue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each size row of MySizesActivity has its own list and keeps its own value. */
@RunWith(AppTestRunner.class)
public class MySizesActivityTest {

    @Test
    public void eachRowOpensItsOwnListAndKeepsItsOwnValue() throws Exception {
        TestHost.launch();
        // Order matters: row i of the activity's list is expected to open lists[i].
        String[][] lists = {BaseApplication.MS_SIZE, BaseApplication.MS_GENERAL_SIZE, BaseApplication.MS_JEAN_SIZE,
                BaseApplication.MS_SHOE_SIZE, BaseApplication.MS_BRA_SIZE};
        MySizesActivity sizes = Robolectric.buildActivity(MySizesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySizesActivity.class)).setup().get();
        for (int i = 0; i < lists.length; i++) {
            shadowOf(sizes.getListView()).performItemClick(i);
            ListView values = sizes.findViewById(R.id.sizeSelectionList);
            assertEquals(lists[i].length, values.getCount());
            for (int v = 0; v < lists[i].length; v++) {
                assertEquals(lists[i][v], values.getItemAtPosition(v));
            }
            // The activity tapValue returns replaces sizes, because the next click and the final
            // checks read from that activity.
            sizes = tapValue(sizes, lists[i].length - 1);
        }
        // Checked only after all five picks, so a later pick that overwrote an earlier row's value
        // would show here.
        for (int i = 0; i < lists.length; i++) {
            assertEquals(lists[i][lists[i].length - 1], text(row(sizes.getListView(), i), R.id.valueMySizesTV));
        }
    }
}
