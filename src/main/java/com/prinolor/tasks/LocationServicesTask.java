package com.prinolor.tasks;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.prinolor.interfaces.LocationResponder;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.RLog;

/**
 * Gets one location fix. It uses the Play Services LocationClient when available, otherwise
 * LocationManager. Exactly one of mLocationClient and mLocationManager is non-null.
 */
public class LocationServicesTask {
	public static final String TAG = "LocationServicesTask";
	private LocationResponder mLocationCallback;
	private Location mCurrentLocation;
	private LocationClient mLocationClient; // Google Play Location Services Client
	private LocationManager mLocationManager; // Android Standard Location Client, controls GPS

	/**
	 * At least 500 metres between updates.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 500;
	/**
	 * 1000 * 60 * 1 = 60,000 ms, i.e. one minute between updates.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
	
	public LocationServicesTask(Context context, LocationResponder locationCallBack) {

		mLocationCallback = locationCallBack;
		// Check if Google Play Services are available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			// If Google Play Services is available	
			// Create new Play Services LocationClient. Pass this for connection, disconnection callbacks
			mLocationClient = new LocationClient(context, connectionCallbacks,failedListener);
			
		} else{
			// Google Play services was not available for some reason, fall back to the LocationManager
			RLog.d(TAG, "Google Play services not available, ResultCode - "+resultCode);
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	public void getCurrentLocation(){
		// Start location request:
		// Check GPS for location fix. If no fix, check NETWORK for location fix
        mLocationCallback.onLocationWillUpdate();
		if(mLocationClient != null){
			// Request location from Google Play Services
			mLocationClient.connect();
		} else {
			
			// The cached GPS fix comes first, then the cached network fix. A cached fix is
			// delivered at once and no updates are requested.
			Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);	
			if (loc == null){
				loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Reported as enabled whenever the GPS cache is empty, before it is known whether
				// the network cache has a fix.
				GATrackingHelper.trackLocationServicesEnabled(true);
			}
			if (loc != null) {
				onLocationChanged(loc);
				
			} else {
				// Only one provider is registered, and GPS is preferred over network.
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
					
				} else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
					
				} else {
					mLocationCallback.onLocationServicesNotFound();
					GATrackingHelper.trackLocationServicesEnabled(false);
					
				}
			}
			
		}
		
	}

	/**
	 * Both clients are stopped before reporting, so one request produces one result. A null
	 * location is reported as not found.
	 */
	private void onLocationChanged(Location location) {
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		
		if (mLocationManager != null){
			mLocationManager.removeUpdates(locationListener);
		}
		
		if (location != null) {
			RLog.w(TAG,
					"Lat: " + location.getLatitude() + " Lng: "
							+ location.getLongitude());
			mLocationCallback.onLocationChanged(location);
		} else{
			mLocationCallback.onLocationNotFound();
		}
	}

	// -------------------------------- GOOGLE PLAY LISTENERS -------------------------------------- 
	private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		
		@Override
		public void onDisconnected() {
			RLog.w(TAG, "GooglePlayServices onDisconnected");
		}
		
		@Override
		public void onConnected(Bundle connectionHint) {
			// With no last location, the client is disconnected and not found is reported.
			mCurrentLocation = mLocationClient.getLastLocation();
			onLocationChanged(mCurrentLocation);
		}
	};

	private GooglePlayServicesClient.OnConnectionFailedListener failedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// A failed Play Services connection is reported the same way as having no location
			// services.
			mLocationCallback.onLocationServicesNotFound();
			RLog.w(TAG, "GooglePlayServices onConnectionFailed");
		}
	};


	// -------------------------------- ANDROID STANDARD LOCATION CALLBACKS -------------------------------------- 
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			RLog.w(TAG, "Status changed");
		}

		@Override
		public void onProviderEnabled(String provider) {
			RLog.w(TAG, "Provider enabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			RLog.w(TAG, "Provider disabled");

				// Reported as not found, and the request ends there.
				mLocationManager.removeUpdates(this);
				mLocationCallback.onLocationServicesNotFound();

		}

		@Override
		public void onLocationChanged(Location location) {
			LocationServicesTask.this.onLocationChanged(location);
		}
	};

}
