// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps). Maven Central serves
// play-services-maps only from 17.0.0, whose SupportMapFragment is an androidx Fragment this support-v4
// code can't hold, and a map renderer isn't rebuilt. The fragment shows a blank area.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
