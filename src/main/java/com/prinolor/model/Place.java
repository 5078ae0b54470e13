/*
 * Maps one geocoding result (formatted_address plus geometry.location lat/lng) through Gson and
 * turns its coordinates into an Android Location with an empty provider name.
 */
package com.prinolor.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class Place {
	
	@SerializedName("geometry")
	private Geometry geometry;
	
	@SerializedName("formatted_address")
	private String address;
	
	/**
	 * Needs geometry and its location to have been present in the parsed JSON, because both are
	 * dereferenced here.
	 */
	public Location getLocation() {
		Location loc = new Location("");
		loc.setLongitude(geometry.location.longitude);
		loc.setLatitude(geometry.location.latitude);
		return loc;
	}

	public String getAddress() {
		return address;
	}
	
	private class Geometry {
		@SerializedName("location")
		private Location2d location;
	}
	
	private class Location2d {
		@SerializedName("lng")
		private float longitude;
		@SerializedName("lat")
		private float latitude;
	}

}
