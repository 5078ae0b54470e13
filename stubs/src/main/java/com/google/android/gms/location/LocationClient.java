// Stand-in for com.google.android.gms.location.LocationClient (the old Play services location client).
// No served artifact holds it (play-services-location on Maven Central starts at 15.0.1, without it),
// and there are no Play services on this JVM host. It hands on LocationManager's last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mConnectionCallbacks = connectionCallbacks;
    }

    /** Reports the connection at once, as the service would after connecting. */
    public void connect() {
        mConnectionCallbacks.onConnected(null);
    }

    public void disconnect() {
    }

    /** The last known fix of GPS, then network, then the passive provider; null when none has one. */
    public Location getLastLocation() {
        for (String provider : new String[] { LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
