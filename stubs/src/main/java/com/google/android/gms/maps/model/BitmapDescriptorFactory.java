// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps). Maven Central
// serves play-services-maps only from 17.0.0 (androidx), and a map renderer isn't rebuilt.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
