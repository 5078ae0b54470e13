/*
 * Single callback that receives the array of places a search found.
 */
package com.prinolor.interfaces;

import com.prinolor.model.Place;

public interface LocationServicesListener {
	void onSearchComplete(Place[] foundPlaces);
}
