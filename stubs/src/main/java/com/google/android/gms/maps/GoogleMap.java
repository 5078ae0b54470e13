// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps). Maven Central serves
// play-services-maps only from 17.0.0 (androidx), and a map renderer isn't rebuilt. The map keeps what
// it is given; nothing is drawn or fetched.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType;
    private CameraUpdate mCamera;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }
}
