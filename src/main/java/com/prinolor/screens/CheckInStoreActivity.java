/*
 * Shows stores near the user's position or near a typed place for one product size, and opens a
 * store's details when one is tapped. onCreate reads the product id, size and name from the
 * launching intent, looks up the SKU in the local database and asks the location task for the
 * device position. The location callback passes "lat,lng" and the SKU to the stores manager, which
 * answers through onStoresFound. A typed search runs GetTheSearchResults off the main thread,
 * filling two static lists with place names and coordinates. One match goes straight to the store
 * lookup; several are shown in a second list whose rows trigger the lookup.
 */
package com.prinolor.screens;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.CheckInStoreAdapter;
import com.prinolor.adapters.SearchCheckInStoreAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.database.DatabaseController;
import com.prinolor.interfaces.LocationResponder;
import com.prinolor.model.Store;
import com.prinolor.tasks.LocationServicesTask;
import com.prinolor.tasks.StoresManager;
import com.prinolor.utils.ActivityProgressDialog;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInStoreActivity extends ArcadiaListActivity implements
		StoresManager.StoreLocatorResponder {

	/**
	 * Turns a "lat,lng" string and a SKU into a store list that arrives in onStoresFound; it is
	 * created in onCreate with this activity as the responder.
	 */
	private StoresManager mStoreLocator;
	private LocationServicesTask mLocationService;
	/**
	 * The field initializer runs during construction, so this holds the activity itself; it is
	 * used for the wait view and for toasts.
	 */
	private Context context = CheckInStoreActivity.this;

	private ImageView close;

	private ListView searchList;

	/**
	 * Latest answer from onStoresFound; store-list row positions index into it, and it stays null
	 * until the first answer arrives.
	 */
	private ArrayList<Store> mStoreList;

	/**
	 * Filled in step by GetTheSearchResults: entry i here is the "lat,lng" for the place name at
	 * entry i of searchNamesList, and search rows map their position to this list. Because they
	 * are static, both lists are shared by every instance of this screen and outlive it.
	 */
	private static ArrayList<String> locationsList = new ArrayList<String>();
	private static ArrayList<String> searchNamesList = new ArrayList<String>();

	private EditText search;

	private TextView titleCheckInStore;
	private TextView nameCheckInStore;
	private TextView sizeCheckInStore;

	private TextView noStoreMessageTV;
	private boolean noStoreMessage = false;

	/**
	 * Read from the launching intent in onCreate; sku is derived from id and size and goes with
	 * every store lookup.
	 */
	private String id = "";
	private String size = "";
	private String sku = "";
	private String productName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkinstore);

		titleCheckInStore = (TextView) findViewById(R.id.titleCheckInStore);
		nameCheckInStore = (TextView) findViewById(R.id.productNameCheckInStore);
		sizeCheckInStore = (TextView) findViewById(R.id.sizeCheckInStore);
		noStoreMessageTV = (TextView) findViewById(R.id.noStoreMessageTV);

		search = (EditText) findViewById(R.id.editTextCheckInStore);
		// Plain text without keyboard suggestions, for typing a place.
		search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		close = (ImageView) findViewById(R.id.closeCheckInStore);
		searchList = (ListView) findViewById(R.id.searchListCheckInStore);
		// The store list shows first; the place list and the empty message stay hidden until a
		// search or a store answer decides which one is visible.
		searchList.setVisibility(View.GONE);
		noStoreMessageTV.setVisibility(View.GONE);

		titleCheckInStore.setTypeface(BaseApplication.getTypeface(this));
		nameCheckInStore.setTypeface(BaseApplication.getTypeface(this));
		sizeCheckInStore.setTypeface(BaseApplication.getTypeface(this));
		search.setTypeface(BaseApplication.getTypeface(this));

		// The launching intent must carry extras with "id", "size" and "productName".
		Bundle extras = getIntent().getExtras();

		id = extras.getString("id");
		size = extras.getString("size");
		productName = extras.getString("productName");
		// Must run after id and size are read; the SKU then stays fixed for the life of the
		// screen.
		sku = getSkuNumber(id, size);

		nameCheckInStore.setText(productName);
		sizeCheckInStore.setText("Size: " + size);

		mStoreLocator = new StoresManager(this);
		// The location task reports through locationCallBack, a field declared below; it is
		// already set here because field initializers run at construction.
		mLocationService = new LocationServicesTask(this, locationCallBack);

		ImageView nearbyStores = (ImageView) findViewById(R.id.getNearbyStoresImg);
		nearbyStores.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clears the typed place and hides the keyboard, then starts a fresh location
				// request whose callback fetches stores for the device position.
				search.getText().clear();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				mLocationService.getCurrentLocation();

			}
		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long rowId) {
						
						// Open the store details screen

						Intent intent = new Intent(CheckInStoreActivity.this,
								StoreDetailsActivity.class);
						// The store is passed whole as an intent extra, so it must be Serializable
						// or Parcelable.
						intent.putExtra("store",
								mStoreList.get(position));
						startActivity(intent);
					}
				});

		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true marks the action handled; only the search action with a non-blank
				// phrase counts, so every other case keeps the default editor behaviour.
				boolean result = true;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					Editable phraseEditable = search.getText();
					String phrase = String.valueOf(phraseEditable);

					RLog.w("SEARCH", phrase);

					if (phrase.trim().length() > 0) {
						// Each submit starts a new task; the phrase is sent untrimmed, because
						// trim is used only for the blank check.
						new GetTheSearchResults().execute(phrase);
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(search.getWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
					} else {
						result = false;
					}
				} else {
					result = false;
				}

				return result;
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long rowId) {

						// The row position selects the matching coordinates from the static
						// locationsList filled by the last search.
						mStoreLocator.getNearByStores(
								locationsList.get(position), sku);

					}
				});

		// The first lookup uses the device location, before any search is typed.
		mLocationService.getCurrentLocation();

	}

	/**
	 * Links location results to the store lookup. The wait view appears when a request starts and
	 * is hidden on both failure paths here. On success it stays up until onStoresFound hides it
	 * after the lookup.
	 */
	private LocationResponder locationCallBack = new LocationResponder() {

		public void onLocationWillUpdate() {
			ActivityProgressDialog.waitViewShow(context);
		}

		public void onLocationServicesNotFound() {
			ActivityProgressDialog.waitViewHide();
			Toast.makeText(CheckInStoreActivity.this,
					"Please enable location services on device.",
					Toast.LENGTH_SHORT).show();
		}

		public void onLocationNotFound() {
			ActivityProgressDialog.waitViewHide();
			Toast.makeText(CheckInStoreActivity.this, "No location found.",
					Toast.LENGTH_LONG).show();
		}

		public void onLocationChanged(Location location) {
			if (location != null) {
				// Formats the position as "lat,lng", so 51.5 and -0.12 give "51.5,-0.12", the same
				// form the search stores in locationsList.
				String locationFormated = location.getLatitude() + ","
						+ location.getLongitude();
				mStoreLocator.getNearByStores(locationFormated, sku);
			}
		}
	};

	/**
	 * Opens the database, queries SKU rows for the product id and size, and reads the ZCATALOGUEID
	 * column. When several rows match, the last one wins; when no rows match, the result stays
	 * empty.
	 */
	public String getSkuNumber(String id, String size) {

		String number = "";

		DatabaseController mDbController = new DatabaseController();
		mDbController.open();

		Cursor skus = mDbController.getSkuNumberForProduct(id, size);
		skus.moveToFirst();

		skus.moveToFirst();
		while (!skus.isAfterLast()) {
			number = skus.getString(skus.getColumnIndex("ZCATALOGUEID"));
			RLog.w("SKU NUMBER", number);
			skus.moveToNext();
		}

		// The cursor and the database are both closed after the loop has read every row.
		skus.close();
		mDbController.close();

		return number;
	}

	public void onStoresWillSearch() {
	}

	/**
	 * Stores the list that the row click handler indexes, then shows either the no-store message
	 * or the store list. Both branches hide the wait view shown when the location or search
	 * request began.
	 */
	public void onStoresFound(ArrayList<Store> storeList) {
		mStoreList = storeList;

		if (mStoreList.isEmpty() == true) {

			noStoreMessageTV.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
			getListView().setVisibility(View.GONE);
			noStoreMessageTV.setText(R.string.no_store_message);
			noStoreMessageTV.setTypeface(BaseApplication
					.getTypeface(CheckInStoreActivity.this));
			

		} else {

			// A new adapter for each answer replaces the previous rows.
			setListAdapter(new CheckInStoreAdapter(this, mStoreList));
			
			noStoreMessageTV.setVisibility(View.GONE);
			searchList.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);

		}
		ActivityProgressDialog.waitViewHide();
	}

	/**
	 * Geocodes the typed phrase off the main thread and hands "Executed", "ZERO_RESULTS" or
	 * "ERROR" to onPostExecute, which runs on the main thread.
	 */
	private class GetTheSearchResults extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			try {

				// Both lists are emptied first so their indices stay paired with the rows this
				// search builds; rows from a previous search no longer match them after this
				// point.
				locationsList.clear();
				searchNamesList.clear();

				String country = Locale.getDefault().getCountry();

				// The geocoder template takes two format arguments: the encoded phrase and the
				// device country code. URLEncoder already turns spaces into "+", so the replace
				// below only affects spaces elsewhere in the URL.
				String url = String.format(PropertiesFetcher.getGeocoderUrl(), URLEncoder.encode(params[0], "UTF-8"), country);

				String urlTrimmed = url.replaceAll(" ", "%20");

				RLog.w("URL", urlTrimmed);

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urlTrimmed);
				HttpResponse response = httpclient.execute(httppost);

				String result = EntityUtils.toString(response.getEntity());

				RLog.w("RESULT SEARCH", result);

				JSONObject object = new JSONObject(result);

				// A "status" of "OK" means a "results" array follows, where each entry has
				// formatted_address and geometry.location with lat and lng.
				String status = object.getString("status");

				RLog.w("STATUS", status);

				if (status.equals("OK")) {

					String results = object.getString("results");

					RLog.w("RESULTS", results);

					JSONArray entries = new JSONArray(results);

					// Each entry adds one name and one "lat,lng" pair, so the two lists grow
					// together. A missing key throws JSONException, and the task then returns
					// "ERROR", keeping the entries already added.
					for (int i = 0; i < entries.length(); i++) {

						JSONObject entry = entries.getJSONObject(i);

						String formatted_address = entry
								.getString("formatted_address");

						RLog.w("FORMATTED ADDRESS", formatted_address);

						searchNamesList.add(formatted_address);

						String geometry = entry.getString("geometry");

						RLog.w("GEOMETRY", geometry);

						JSONObject geometry_object = new JSONObject(geometry);

						String location = geometry_object.getString("location");

						RLog.w("LOCATION", location);

						JSONObject location_object = new JSONObject(location);

						String lat = location_object.getString("lat");
						RLog.w("LOTITUDE", lat);
						String lon = location_object.getString("lng");
						RLog.w("LONGITUDE", lon);

						locationsList.add(lat + "," + lon);

					}

				} else if (status.equals("ZERO_RESULTS")) {
					return "ZERO_RESULTS";
				} else {
					return "ERROR";
				}

				return "Executed";
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached after a network or JSON exception is caught; only the JSON case prints a
			// stack trace.
			return "ERROR";
		}

		@Override
		protected void onPostExecute(String result) {

			// Hides the wait view from onPreExecute and switches to the place list, whatever the
			// outcome.
			ActivityProgressDialog.waitViewHide();

			searchList.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);

			if (result != "Executed") {

				// The lists behind the previous search's rows were cleared by this search.
				searchList.setAdapter(null);
				Toast.makeText(context, "No results found. Please try again.",
						Toast.LENGTH_LONG).show();
			} else {

				String[] names = new String[searchNamesList.size()];
				String[] locations = new String[locationsList.size()];

				names = searchNamesList.toArray(names);
				locations = locationsList.toArray(locations);

				// A single match skips the chooser and fetches stores at once, and onStoresFound
				// then hides the place list again; several matches fill the place list, whose rows
				// trigger the lookup.
				if (locations.length == 1) {
					mStoreLocator.getNearByStores(locations[0], sku);
				} else {
					searchList.setAdapter(new SearchCheckInStoreAdapter(
							CheckInStoreActivity.this, names, locations));
				}

			}

		}

		@Override
		protected void onPreExecute() {

			// Shown before the request; onPostExecute hides it on every outcome.
			ActivityProgressDialog.waitViewShow(context);
		}
	}

}
