package com.prinolor.tracking;

import android.content.Context;

import java.util.Map;

/**
 * Feature usage tracking hooks. Tracking is currently disabled, so these methods do nothing.
 */
public class TrackingFlurryHelper {

    /**
     * logEvent accepts this domain but ignores it, since every method body here is empty.
     */
    public enum Domain {
        Commerce,
        Engagement,
        Social
    }

    public static void onStartSession (Context context) {
    }

    public static void onEndSession (Context context) {
    }

    public static void logEvent (String eventName, String KPIValue, Domain domain) {
    }

    public static void logEvent (String eventName, Map<String, String> parameters, Domain domain) {
    }

}
