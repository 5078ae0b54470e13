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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What WebViewActivity does while its page loads. */
@RunWith(AppTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void aLoadingPageShowsTheWaitDialogAndALoadedOneHidesItAndTheWebOnlyParts() throws Exception {
        TestHost.launch();
        String terms = TestHost.server().getBaseUrl() + "m/terms";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", terms)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, terms, null);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertTrue(wait.isShowing());
        client.onPageFinished(web, terms);
        assertFalse(wait.isShowing());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("jQuery('.hideinapp').hide()"));

        // A page started 10 s later waits its own 15 s, not what is left of the first one's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        client.onPageStarted(web, terms, null);
        Dialog again = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(again.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(again.isShowing());
    }
}
