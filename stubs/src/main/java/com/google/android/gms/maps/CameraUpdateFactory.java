// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps). Maven Central serves
// play-services-maps only from 17.0.0 (androidx), and a map renderer isn't rebuilt.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
