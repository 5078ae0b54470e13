package com.prinolor.tracking;

/**
 * Used by the Google analytics helper class to set up analytics trackers
 */
public enum GATrackerName {
    /**
     * This is the only constant, and every GATrackingHelper method asks for it.
     */
    GA_GENERIC_APP_TRACKER //- tracker used for the whole application from the global Tracker
}
