/*
 * Tests the web page screen by calling the callbacks of the WebViewClient that the activity
 * installed directly. Starting a page shows a progress dialog, and finishing it hides the dialog
 * and loads a script that hides the parts marked hideinapp. A dialog still showing is closed 15
 * seconds after each page start, which is checked by advancing the main looper's clock. The second
 * test passes a CSS file to WebviewPreparer and captures the script it loads, checking that the
 * file's text is escaped into one JavaScript string literal.
 */
package com.prinolor.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.networking.WebviewPreparer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What WebViewActivity and WebviewPreparer do when a page loads. */
@RunWith(AppTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aLoadingPageShowsTheWaitDialogAndALoadedOneHidesItAndTheWebOnlyParts() throws Exception {
        TestHost.launch();
        String terms = TestHost.server().getBaseUrl() + "m/terms";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", terms)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The client is whatever the activity set on the view; calling its callbacks by hand
        // drives the same code a real load would.
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, terms, null);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertTrue(wait.isShowing());
        client.onPageFinished(web, terms);
        assertFalse(wait.isShowing());
        // The hide script is sent as a javascript: URL, so it is the last URL the view was asked
        // to load.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("jQuery('.hideinapp').hide()"));

        // A page started 10 s later waits its own 15 s, not what is left of the first one's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        client.onPageStarted(web, terms, null);
        Dialog again = ShadowDialog.getLatestDialog();
        // This is 20 s after the first start but only 10 s after the second, so a timer kept from
        // the first start would already have closed the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(again.isShowing());
        // 6 s more makes 16 s since the second start, past its 15 s, so the dialog is now gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(again.isShowing());
    }

    @Test
    public void aCssFileWithLineBreaksAndBackslashesIsInjectedAsOneScriptString() throws Exception {
        File css = File.createTempFile("page", ".css");
        // The file holds a line break, double quotes and a backslash, each of which must be
        // escaped inside a JavaScript string.
        Files.write(css.toPath(), "p:before {\n content: \"\\201C\";\n}".getBytes(StandardCharsets.UTF_8));
        List<String> scripts = new ArrayList<>();
        // loadUrl is overridden to record each script instead of running it, so the test can read
        // the exact text injected.
        WebView web = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        };
        WebviewPreparer.prepareWebViewForCustomCss(RuntimeEnvironment.getApplication(), web, css.getPath());
        // The CSS is injected when the page finishes, so the callback is called to trigger it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // In this Java literal, \\n and \\\" stand for a backslash-n and a backslash-quote in the
        // script, and \\\\ is the escaped backslash before 201C.
        assertTrue(scripts.get(0), scripts.get(0).contains("css.innerHTML = \"p:before {\\n content: \\\"\\\\201C\\\";\\n}\";"));
    }
}
