/*
 * Loads the list of stores from Stores.json in the properties folder, works out each store's
 * distance from a reference location and sorts the list nearest first. The result goes to the
 * Context passed in, which must implement StoreLocatorResponder. Each search runs in a new
 * AsyncTask. The list lives on the instance, so the file is read only while the list is empty, and
 * later searches only recompute distances. The same list object is handed to the responder every
 * time.
 */
package com.prinolor.tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.prinolor.model.Store;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;

public class StoresManager {
	private static final String TAG = "StoreLocationManager";

	/**
	 * Filled once, then re-sorted in place by each search.
	 */
	private ArrayList<Store> mStoreList;
	private StoreLocatorResponder mCallbackHandler;
    private Context storesContext;

	/**
	 * The postcode is not used: the search always starts from latitude 0, longitude 0.
	 */
	public void getNearByStores(String postcode) {
		Location tempLocation = new Location("");
		tempLocation.setLatitude(0);
		tempLocation.setLongitude(0);
		GetTheStores storesTask = new GetTheStores();
		storesTask.execute(tempLocation);
	}

	public StoresManager(Context context) {
        // The cast throws ClassCastException if the context does not implement
        // StoreLocatorResponder.
        mCallbackHandler = (StoreLocatorResponder) context;
		mStoreList = new ArrayList<Store>();
        storesContext = context;
    }
	
	public void getNearByStores(Location targetLocation) {
        GetTheStores storesTask = new GetTheStores();
        storesTask.execute(targetLocation);
	}

    /**
     * Searches the stores nearest the location given as "lat,lng".
     */
    public void getNearByStores(String location, String SkuID) {
        // For "51.5,-0.12" this gives latitude 51.5 and longitude -0.12. Input with no comma
        // throws ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException. SkuID is not used.
        String[] latLng = location.split(",");
        Location targetLocation = new Location("");
        targetLocation.setLatitude(Double.parseDouble(latLng[0]));
        targetLocation.setLongitude(Double.parseDouble(latLng[1]));
        getNearByStores(targetLocation);
    }


	/**
	 * The "Executed" string it returns is not read; results reach the responder through the shared
	 * list.
	 */
	private class GetTheStores extends AsyncTask<Location, Integer, String> {

		@Override
		protected void onPreExecute() {
			RLog.d(TAG, "StoreLocationManager.onPreExecute");
			if (mCallbackHandler != null) {
				// Runs on the main thread before any background work starts.
				mCallbackHandler.onStoresWillSearch();
			}
		}

		@Override
		protected String doInBackground(Location... locationArray) {
            // The store list is already loaded, just do distance calculations
            // against the stores that are already in existence.
            // No need to load the stores from a resource again.
            if (!mStoreList.isEmpty()) {
                sortStoresByReferenceLocation(locationArray[0]);
            } else {
                try {
                    String storesFile = PropertiesFetcher.getPropertiesPath()+File.separator+"Stores.json";

                    BufferedReader reader = new BufferedReader(new FileReader(storesFile));
                    // Lines are joined with nothing between them. JSON does not need whitespace
                    // between tokens, so the parse is not affected.
                    String data = "";
                    String line;

                    try {
                        while((line = reader.readLine()) != null){
                            data += line;
                        }
                    } finally {
                        reader.close();
                    }
                    Gson gson = new Gson();

                    // Parse the JSON into stores
                    Store[] storeArray = gson.fromJson(data, Store[].class);

                    // Add the parsed stores to the store list
                    for (Store newStore : storeArray) {
                        // Stores are added in file order, and the sort below reorders them.
                        mStoreList.add(newStore);
                    }

                    // Set the distance of each store from the reference location
                    // and sort the stores by it
                    sortStoresByReferenceLocation(locationArray[0]);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			RLog.d(TAG, "StoreLocationManager.onPostExecute");

			if (mCallbackHandler != null) {
				// Reports the list even when loading failed, so the responder can get an empty
				// list.
				mCallbackHandler.onStoresFound(mStoreList);
			}
		}

		/**
		 * distanceTo gives metres; each store keeps its distance from the most recent search.
		 */
		private void sortStoresByReferenceLocation(Location referenceLocation) {

			for (Store store : mStoreList) {
				float distance = store.getStoreLocation().distanceTo(referenceLocation);

				store.setDistanceFromSearch(distance);
			}

			// Sort array list by distance
			Collections.sort(mStoreList, new StoreDistanceComparator());

		}


	}

	private class StoreDistanceComparator implements Comparator<Store> {
		@Override
		public int compare(Store storeOne, Store storeTwo) {
			// Ascending order: distances 1200 and 300 compare as positive, so the store at 300 m
			// comes first.
			return storeOne.getDistanceFromSearch().compareTo(storeTwo.getDistanceFromSearch());
		}	
	}

	/**
	 * Implemented by the Context given to the constructor; both methods are called on the main
	 * thread.
	 */
	public interface StoreLocatorResponder {
		public void onStoresWillSearch();
		public void onStoresFound(ArrayList<Store> storesArray);
	}

}
