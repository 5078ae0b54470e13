/*
 * Runs a whole app launch under Robolectric against a local shop server. The launcher activity's
 * intent for its next screen is reused to build HomeActivity. Both waits share one 30-second
 * deadline, and the server is stopped in the finally block even when a step throws.
 */
package com.prinolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinolor.screens.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README): starts the shop server on the port the bundled
 * JWConfig.json names, launches the manifest's launcher activity as Android would, runs the main
 * looper until Home is on screen and its content update is done, and prints the screen.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(ShopServer.DEFAULT_PORT);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch would.
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Started " + splash.getClass().getSimpleName());

            Intent next = null;
            long end = System.currentTimeMillis() + 30000;
            // If the deadline passes first, next stays null and HomeActivity is then built with a
            // null intent.
            while (next == null && System.currentTimeMillis() < end) {
                runMainLooper();
                next = shadowOf(splash).getNextStartedActivity();
            }
            Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            ProgressBar progress = home.findViewById(R.id.progressBar);
            // Ends when the progress bar is no longer VISIBLE or at the shared deadline, so the
            // printed percentage can be below 100.
            while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                runMainLooper();
            }
            System.out.println("Screen: " + home.getClass().getSimpleName() + " (reached from "
                    + splash.getClass().getSimpleName() + "), content update at " + progress.getProgress() + "%");
            printTexts(home.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void runMainLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs only the tasks already queued on the main looper. The short sleep gives
        // background threads time to post their results before the next pass.
        Thread.sleep(20);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree, so only
        // on-screen text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
