// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps). Maven Central serves
// play-services-maps only from 17.0.0 (androidx), and a map renderer isn't rebuilt. It keeps the flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mCompassEnabled;
    private boolean mZoomControlsEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
