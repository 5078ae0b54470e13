/*
 * Checks how the help and information screen turns a menu file into rows and what a row's click
 * starts. Each object in the file's options array becomes one row titled by its first key. A web
 * address starts a page with that address, a non-empty other value starts About, and an empty
 * value starts nothing. The menu is written only after the app is launched and before the screen
 * is built, so the screen's setup reads this file.
 */
package com.prinolor.adapters;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.screens.settings.AboutActivity;
import com.prinolor.screens.settings.HelpAndInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.prinolor.TestHost.row;
import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** How a help and information entry's link decides what it opens. */
@RunWith(AppTestRunner.class)
public class HelpAndInfoAdapterTest {

    @Test
    public void webLinksOpenAsPagesOthersOpenAboutAndEmptyLinksOpenNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.launch();
        // Four objects give the four rows counted below. The last object holds two keys, and the
        // assertions expect only its first, Contact Us, as both the title and the link.
        Files.write(new File(app.getFilesDir(), "JWSettingsMenu.json").toPath(), ("{\"options\":["
                + "{\"Secure Page\": \"https://127.0.0.1/m/terms\"},"
                + "{\"Coming Soon\": \"\"}, {\"About\": \"about\"},"
                + "{\"Contact Us\": \"http://127.0.0.1/m/contact\", \"Ignored\": \"http://127.0.0.1/m/story\"}]}").getBytes());
        HelpAndInfoActivity help = Robolectric.buildActivity(HelpAndInfoActivity.class,
                new Intent(app, HelpAndInfoActivity.class)).setup().get();
        ListView menu = help.getListView();
        assertEquals(4, menu.getCount());

        row(menu, 0).performClick();
        // getNextStartedActivity also removes the intent it returns, so each click below is
        // checked only against the intent that click started.
        assertEquals("https://127.0.0.1/m/terms", shadowOf(help).getNextStartedActivity().getStringExtra("url"));
        row(menu, 1).performClick();
        // The empty link of Coming Soon starts no activity, so nothing is left to take.
        assertNull(shadowOf(help).getNextStartedActivity());
        row(menu, 2).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // row() builds the view from the adapter, so the title shown can be read without laying
        // out the list.
        assertEquals("Contact Us", text(row(menu, 3), R.id.textView));
        row(menu, 3).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/m/contact", page.getStringExtra("url"));
        assertEquals("Contact Us", page.getStringExtra("title"));
    }
}
