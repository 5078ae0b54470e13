// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps). Maven Central serves
// play-services-maps only from 17.0.0 (androidx), and a map renderer isn't rebuilt: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
