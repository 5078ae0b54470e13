/*
 * Robolectric test of the my sizes screen: each size row starts as Choose, tapping a row swaps in
 * its value list, and tapping a value stores it and restarts the screen. tapValue follows that
 * restart by building a new activity from the intent the old one started, so callers must use the
 * screen it returns and not the one they passed in.
 */
package com.prinolor.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.screens.settings.MySizesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.prinolor.TestHost.row;
import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 my sizes. */
@RunWith(AppTestRunner.class)
public class MySizesTest {

    @Test
    public void aPickedSizeIsKeptAndNoneGoesBackToChoose() throws Exception {
        TestHost.launch();
        MySizesActivity sizes = Robolectric.buildActivity(MySizesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySizesActivity.class)).setup().get();
        ListView rows = sizes.getListView();
        // There are five kinds of size, and none is set at the start.
        assertEquals(5, rows.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Choose", text(row(rows, i), R.id.valueMySizesTV));
        }
        assertEquals("JEAN SIZE", text(row(rows, 2), R.id.nameMySizesTV));

        // Row 2, jean size, hides the row list and shows its values in place.
        shadowOf(rows).performItemClick(2);
        ListView values = sizes.findViewById(R.id.sizeSelectionList);
        assertEquals(View.VISIBLE, values.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
        // Value 0 is none, which clears the size; value 3 is 30.
        assertEquals("none", values.getItemAtPosition(0));
        assertEquals("30", values.getItemAtPosition(3));
        sizes = tapValue(sizes, 3);
        // Only the jean row changes; the row above it still reads Choose.
        assertEquals("30", text(row(sizes.getListView(), 2), R.id.valueMySizesTV));
        assertEquals("Choose", text(row(sizes.getListView(), 1), R.id.valueMySizesTV));

        shadowOf(sizes.getListView()).performItemClick(2);
        // Picking none on the same row returns it to Choose.
        sizes = tapValue(sizes, 0);
        assertEquals("Choose", text(row(sizes.getListView(), 2), R.id.valueMySizesTV));
    }

    /** Taps a value of the open size list and follows the screen, which closes and reopens itself. */
    public static MySizesActivity tapValue(MySizesActivity sizes, int position) {
        ListView values = sizes.findViewById(R.id.sizeSelectionList);
        row(values, position).performClick();
        // The value tap finishes the screen, and a new one is started from its intent.
        assertTrue(sizes.isFinishing());
        return Robolectric.buildActivity(MySizesActivity.class, shadowOf(sizes).getNextStartedActivity()).setup().get();
    }
}
