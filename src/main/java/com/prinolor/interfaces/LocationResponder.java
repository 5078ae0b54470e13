/*
 * Callbacks for the stages of a location lookup: before the update, a new fix, no location found,
 * or location services missing.
 */
package com.prinolor.interfaces;

import android.location.Location;

public interface LocationResponder {
	void onLocationWillUpdate();
	void onLocationChanged(Location location);
	void onLocationNotFound();
	void onLocationServicesNotFound();
}
