/*
 * Runs LocationServicesTask against Robolectric's ShadowLocationManager with both location
 * permissions granted. The responder turns each callback into a string in reports, so a test can
 * compare the order of outcomes. Every request goes through locate(), which starts
 * getCurrentLocation and then drains the main looper. Most tests cover a device without Play
 * services. The last test installs the PlayServices shadow so the availability check answers
 * SUCCESS.
 */
package com.prinolor.tasks;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.interfaces.LocationResponder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** LocationServicesTask without Play services: a GPS fix, else a network fix, else the next update. */
@RunWith(AppTestRunner.class)
public class LocationServicesTaskTest {

    /**
     * Outcomes in arrival order: the provider name for onLocationChanged, or a fixed label for
     * either failure; onLocationWillUpdate adds nothing, so it never appears in the asserted
     * lists.
     */
    private final List<String> reports = new ArrayList<>();
    private final LocationResponder responder = new LocationResponder() {
        public void onLocationWillUpdate() {
        }

        public void onLocationChanged(Location location) {
            reports.add(location.getProvider());
        }

        public void onLocationNotFound() {
            reports.add("not found");
        }

        public void onLocationServicesNotFound() {
            reports.add("no location services");
        }
    };
    private Application app;
    private ShadowLocationManager device;

    @Before
    public void setUp() throws Exception {
        TestHost.launch();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void locate() {
        new LocationServicesTask(app, responder).getCurrentLocation();
        // Without this idle, results posted to the main looper would not yet be in reports when a
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixComesFromGpsElseNetworkElseTheNextUpdate() {
        // At first only a network last-known location exists, so the first request reports
        // "network"; once a GPS one is set too, the second reports "gps", so GPS wins when both
        // are present.
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        locate();
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        locate();
        assertEquals(Arrays.asList("network", "gps"), reports);

        // With no last-known location and GPS on, the request waits; reports stays at two until
        // simulateLocation delivers an update, which arrives as a third "gps".
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locate();
        assertEquals(2, reports.size());
        device.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("network", "gps", "gps"), reports);
    }

    @Test
    public void noFixAndNoProviderOnReportsNoLocationServices() {
        // Both providers off and nothing cached gives only onLocationServicesNotFound.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locate();
        assertEquals(Arrays.asList("no location services"), reports);
    }

    @Test
    public void aProviderTurnedOffDuringTheRequestEndsIt() {
        // GPS goes off while the request is waiting; turning it back on and sending a location
        // afterwards adds nothing, so the single entry comes from the provider going off.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locate();
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("no location services"), reports);
    }

    /** A device with Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void playServicesWithNoLastLocationReportNotFound() {
        // On the Play services path with no last location, the one entry is "not found".
        locate();
        assertEquals(Arrays.asList("not found"), reports);
    }
}
