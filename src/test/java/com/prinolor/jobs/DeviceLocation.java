/*
 * Sets a device location for Robolectric tests: it grants fine and coarse location permissions,
 * enables the GPS provider, and sets that provider's last known location to the given point. Code
 * that reads the last GPS fix will then see these coordinates.
 */
package com.prinolor.jobs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Puts the device at a point: location permissions granted, GPS on, its last fix there. */
public final class DeviceLocation {

    private DeviceLocation() {
    }

    public static void set(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is tagged with the GPS provider, the same provider it is set for below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The provider is enabled as well, so code that checks for an enabled GPS provider before
        // reading the fix finds one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
