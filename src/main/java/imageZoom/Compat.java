package imageZoom;

import android.view.View;

/**
 * Set of compatibility changes for SDK 16 functionality
 *
 */
public class Compat {
    /**
     * With integer division, 1000 / 60 = 16 ms, roughly one frame.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
