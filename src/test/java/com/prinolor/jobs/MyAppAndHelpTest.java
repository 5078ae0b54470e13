/*
 * Robolectric tests of the My App screen, the help and information menu, the about screen and the
 * in-app web page. Each screen is built from an intent, either started by the one before it
 * (caught with the shadow's next started activity) or made here, after TestHost has launched the
 * app. The click helper taps a view and returns whatever intent that started, and pressBack sends
 * a full back key press. The about test reads the update time that launchAndUpdate stored in the
 * default shared preferences.
 */
package com.prinolor.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.MyAppActivity;
import com.prinolor.screens.NotebookActivity;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.screens.settings.AboutActivity;
import com.prinolor.screens.settings.HelpAndInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.prinolor.TestHost.row;
import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 My App, J16 help and information, J17 about, J18 web page. */
@RunWith(AppTestRunner.class)
public class MyAppAndHelpTest {

    /**
     * Shared by the tests that build intents and read preferences themselves.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myAppLinksOpenTheirTargets() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        home.findViewById(R.id.myapp_menuItem).performClick();
        // My App is built from the intent that the home menu item started.
        MyAppActivity myApp = Robolectric.buildActivity(MyAppActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        String base = TestHost.server().getBaseUrl();

        // Each button is tapped in turn, and the intent it started is checked for its target
        // screen or its URL extra.
        assertEquals(NotebookActivity.class.getName(), click(myApp, R.id.myListImageButton).getComponent().getClassName());
        Intent account = click(myApp, R.id.myListAccountImageButton);
        assertEquals(WebViewActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(base + "m/account", account.getStringExtra("url"));
        Intent blog = click(myApp, R.id.myListBlogImageButton);
        assertEquals(WebViewActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals(base + "m/blog", blog.getStringExtra("url"));
        Intent rate = click(myApp, R.id.myListRateButton);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate views the store page for the app's package through the market scheme.
        assertEquals("market://details?id=com.prinolor", rate.getDataString());
        assertEquals(HelpAndInfoActivity.class.getName(), click(myApp, R.id.myListHelpInfoImageButton).getComponent().getClassName());

        // Share app goes through a chooser; the subject and text are on the inner send intent.
        Intent chooser = click(myApp, R.id.myListShareImageButton);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I use this shopping app, get it here: https://play.google.com/store/apps/details?id=com.prinolor",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpMenuFromTheServerOpensItsPagesAndAbout() throws Exception {
        HomeActivity home = TestHost.launchAndUpdate();
        WebView page = home.findViewById(R.id.homePageWebView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "prinolor://settings");
        HelpAndInfoActivity help = Robolectric.buildActivity(HelpAndInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(help.findViewById(R.id.headerTitle).isShown());
        ListView menu = help.getListView();
        // The menu comes from the server's settings JSON and has five entries, with About last.
        assertEquals(5, menu.getCount());
        assertEquals("Delivery & Returns", text(row(menu, 0), R.id.textView));
        assertEquals("About this app", text(row(menu, 4), R.id.textView));

        row(menu, 1).performClick();
        Intent sizeGuide = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), sizeGuide.getComponent().getClassName());
        assertEquals(TestHost.server().getBaseUrl() + "m/size-guide", sizeGuide.getStringExtra("url"));
        // The web page gets its title from the menu entry as well as its URL.
        assertEquals("Size Guide", sizeGuide.getStringExtra("title"));
        row(menu, 4).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionBuildAndLastContentUpdate() throws Exception {
        TestHost.launchAndUpdate();
        long updated = PreferenceManager.getDefaultSharedPreferences(app).getLong("lastUpdateTimestampMillis", 0);
        // The update has just run, so its stored time must be within ten minutes, 600000 ms, of
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() - updated) < 10 * 60 * 1000);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        String info = text(about.getWindow().getDecorView(), R.id.appAditionalInfoAboutTV);
        assertTrue(info, info.contains("App Version: 1.0 Build: 1\n"));
        // The about text shows the stored update time in the yyyy-MM-dd-HH.mm.ss pattern, so it
        // must match that same value formatted here.
        assertTrue(info, info.contains("App Last updated: " + new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date(updated))));
        about.findViewById(R.id.simpleHeaderCloseButton).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void webPageLoadsWithTrackingGoesBackInItsHistoryAndCloses() throws Exception {
        TestHost.launch();
        String account = TestHost.server().getBaseUrl() + "m/account";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", account)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page loads with the two utm parameters added to the URL it was given.
        assertEquals(account + "?utm_source=app&utm_medium=android", shadowOf(web).getLastLoadedUrl());
        // Without a title extra the title view is gone.
        assertEquals(View.GONE, page.findViewById(R.id.titleTextView).getVisibility());

        // The user has followed a link on the page: back returns to the first page, then closes.
        shadowOf(web).pushEntryToHistory(account);
        shadowOf(web).pushEntryToHistory(TestHost.server().getBaseUrl() + "m/terms");
        pressBack(page);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());

        WebViewActivity titled = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", account).putExtra("title", "My Account")).setup().get();
        // With a title extra the title is shown, and the close button finishes the screen.
        assertEquals("My Account", text(titled.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals(View.VISIBLE, titled.findViewById(R.id.titleTextView).getVisibility());
        titled.findViewById(R.id.closeSettingsWebView).performClick();
        assertTrue(titled.isFinishing());
    }

    /**
     * Returns null when the tap started no activity.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Both key actions are sent, a full press, so back works whichever action the screen handles.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
