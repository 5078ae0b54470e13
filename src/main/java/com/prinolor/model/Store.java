/*
 * Store record filled by Gson from the store feed and made Serializable so it can be passed around
 * as a whole. Image names are turned into full URLs against PropertiesFetcher's base URL when they
 * are read. The "GoogleMap" text is parsed as "latitude,longitude" for the coordinate getters and
 * getStoreLocation. distanceFromSearch has no SerializedName and is normally set through its
 * setter.
 */
package com.prinolor.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.prinolor.utils.PropertiesFetcher;

import java.io.Serializable;
import java.util.ArrayList;

public class Store implements Serializable{	

	/**
	 * Fixed version id, so serialized Stores can be read back as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -8081551034448924541L;
	
	@SerializedName("StoreId")
	private String storeId;

	@SerializedName("StoreName")
	private String storeName;
	
	@SerializedName("Core_StoreAddress")
	private String address;

	@SerializedName("Core_StoreHours")
	private String openingHours;

	@SerializedName("Telephone")
	private String telephoneNumber;
	
	@SerializedName("Email")
	private String email;
	
	@SerializedName("StoreTwitterID")
	private String twitterId;

	@SerializedName("GoogleMap")
	private String coordinates;
	
	/**
	 * Starts as an empty list, so getStoreImageURLs can loop when the JSON has no StoreImages key.
	 */
	@SerializedName("StoreImages")
	private ArrayList<String> storeImageURLs = new ArrayList<String>();
	
	/**
	 * Boxed so it can stay null until a search distance is assigned.
	 */
	private Float distanceFromSearch;
	// Transient: Gson and serialization skip it, so they don't walk into android.location.Location.
	private transient Location storeLocation;
	
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setOpeningHours(String openingHours) {
		this.openingHours = openingHours;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	public void setStoreImageURLs(
			ArrayList<String> storeImageURL) {
		this.storeImageURLs = storeImageURL;
	}

	public static long getSerialVersionUID() {
		return Store.serialVersionUID;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getAddress() {
		return address;
	}

	public String getOpeningHours() {
		return openingHours;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public String getEmail() {
		return email;
	}
	
	/**
	 * Builds a new list on each call: empty names are skipped and the base URL is put before the
	 * rest, so "a.jpg" becomes the base URL followed by "a.jpg".
	 */
	public ArrayList<String> getStoreImageURLs() {
		ArrayList<String> imageURLs = new ArrayList<String>();
		for(String aURL : this.storeImageURLs){
			if(!aURL.isEmpty())
				imageURLs.add(PropertiesFetcher.getStoreImageBaseURL()+aURL);
		}
		return imageURLs;
	}

	public String getTwitterId() {
		return twitterId;
	}

	/**
	 * The text is split on commas with latitude first, so "51.5,-0.12" gives "-0.12" here; text
	 * without a comma throws ArrayIndexOutOfBoundsException.
	 */
	public String getLongitude() {
		return coordinates.split(",")[1];
	}
	
	public String getLatitude() {
		return coordinates.split(",")[0];
	}
	
	/**
	 * Parsing goes through Float, so the coordinates are cut to float precision before they are
	 * stored in the double-valued Location.
	 */
	public Location getStoreLocation(){
		Location loc = new Location("");
		loc.setLongitude(Float.parseFloat(getLongitude()));
		loc.setLatitude(Float.parseFloat(getLatitude()));
		return loc;
	}

	public Float getDistanceFromSearch() {
		return distanceFromSearch;
	}

	public void setDistanceFromSearch(Float distanceFromSearch) {
		this.distanceFromSearch = distanceFromSearch;
	}

}
