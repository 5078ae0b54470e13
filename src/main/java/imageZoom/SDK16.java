package imageZoom;

import android.annotation.TargetApi;

/**
 * SDK 16 only API
 */
@TargetApi(16)
public class SDK16 {
}
