// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps). Maven Central serves
// play-services-maps only from 17.0.0 (androidx), and a map renderer isn't rebuilt. It keeps the target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
