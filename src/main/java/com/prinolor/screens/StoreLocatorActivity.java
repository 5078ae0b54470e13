/*
 * Finds stores near the device's location or near a place typed into the search box, and opens
 * StoreDetailsActivity for a tapped store. Location results come from LocationServicesTask through
 * locationCallBack, while typed phrases go to RemoteLocationServicesTask, which returns Place
 * results. Both paths end in StoresManager.getNearByStores, and its answer comes back to
 * onStoresFound. toggleVisibility keeps at most one of the store list, the place list and the
 * no-store message visible. onCreate starts a location lookup at once, and onResume offers the
 * location settings whenever GPS is off.
 */
package com.prinolor.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.StoreLocatorAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.interfaces.LocationResponder;
import com.prinolor.interfaces.LocationServicesListener;
import com.prinolor.model.Place;
import com.prinolor.model.Store;
import com.prinolor.tasks.LocationServicesTask;
import com.prinolor.tasks.StoresManager;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ActivityProgressDialog;
import com.prinolor.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreLocatorActivity extends ArcadiaListActivity implements StoresManager.StoreLocatorResponder
{
	
	
	EditText search;
	ListView searchList;
	ImageView showNearby;
	private LocationServicesTask mLocationServices; 
	private StoresManager mStoreLocator;
	private ArrayList<Store> mStoreList;
	TextView noStoreMessageTV;
	private String TAG = "StoreLocatorActivity";
	TextView storeLocatorLogoText;
	/**
	 * Holds the activity itself so the anonymous callbacks can pass a Context, because inside them
	 * this refers to the inner object.
	 */
	private Context context = this;

	
	/**
	 * onLocationWillUpdate shows the wait view, and the two failure callbacks hide it and show a
	 * toast. A non-null location starts a nearby-store lookup, and onStoresFound hides the wait
	 * view when the result arrives.
	 */
	private LocationResponder locationCallBack = new LocationResponder() {

		@Override
		public void onLocationWillUpdate() {
		    ActivityProgressDialog.waitViewShow(context);
		}

		@Override
		public void onLocationServicesNotFound() {
			ActivityProgressDialog.waitViewHide();
			Toast.makeText(StoreLocatorActivity.this, "Please enable location services on device.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLocationNotFound() {
			ActivityProgressDialog.waitViewHide();
			Toast.makeText(StoreLocatorActivity.this, "No location found.", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onLocationChanged(Location location) {
			if(location != null)
				mStoreLocator.getNearByStores(location);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storelocator);

		storeLocatorLogoText = (TextView) findViewById(R.id.headerTitle);
		storeLocatorLogoText.setTypeface(BaseApplication.getTypeface(this));
		storeLocatorLogoText.setText(R.string.storelocatortitle);

		noStoreMessageTV = (TextView) findViewById(R.id.noStoreMessageStoreLocatorTV);
		noStoreMessageTV.setText(R.string.no_store_message);
		noStoreMessageTV.setTypeface(BaseApplication.getTypeface(this));

		searchList = (ListView) findViewById(R.id.searchListCheckInStore);
		
		search       = (EditText) findViewById(R.id.editTextCheckInStore);
		// Plain text with suggestions turned off.
		search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		search.setTypeface(BaseApplication.getTypeface(this));

		showNearby  = (ImageView) findViewById(R.id.getNearbyStoresImg);

		// Add onClick
		showNearby.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				search.getText().clear();
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(),0);
				mLocationServices.getCurrentLocation();
			}
		});

		// Starts with only the store list visible; mStoreList stays null until the first
		// onStoresFound.
		toggleVisibility(getListView());
		// Both helpers must exist before the getCurrentLocation call at the end of onCreate and
		// before any click or search can use them.
		mStoreLocator = new StoresManager(this);
		mLocationServices = new LocationServicesTask(this,locationCallBack);

		search.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Only the keyboard's search action is handled. All views are hidden first. A
				// blank or whitespace-only phrase returns false, so nothing is consumed; otherwise
				// the wait view is shown and a remote search starts.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) 
				{
					Editable phraseEditable = search.getText();
					String phrase = String.valueOf(phraseEditable);
					RLog.w("SEARCH", phrase);

					toggleVisibility(null);


					if(phrase.trim().length() > 0)
					{
						ActivityProgressDialog.waitViewShow(context);

						searchForRemoteStores(phrase);
						handled = true;
					}
				}
				return handled;
			}
		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
			{
				// The position indexes mStoreList, the same list given to the adapter in
				// onStoresFound. The Store goes under "store", the key StoreDetailsActivity reads.
				final Intent intent = new Intent(StoreLocatorActivity.this, StoreDetailsActivity.class);
				intent.putExtra("store", mStoreList.get(position));
				StoreLocatorActivity.this.startActivity(intent);

				Map<String, String> values = new HashMap<String, String>();
				values.put("name",mStoreList.get(position).getStoreName());
				TrackingFlurryHelper.logEvent("StoreLocator.StoreSeleced", values,TrackingFlurryHelper.Domain.Engagement);
			}
		});

		mLocationServices.getCurrentLocation();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Keeps the soft keyboard hidden each time the activity becomes visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only the GPS provider is checked, and the check runs on every resume, so the dialog
		// comes back each time while GPS stays off.
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			buildAlertMessageNoGps();
		}
	}
	
	/**
	 * Utility method that handles visibility of views. 
	 * @param view
	 */
	private void toggleVisibility(View view)
	{
		// Hides all three views, then shows the one passed in; null leaves all of them hidden.
		noStoreMessageTV.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);
		if(view != null)
			view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStoresWillSearch()
	{
	}

	@Override
	public void onStoresFound(ArrayList<Store> storeList)
	{
		// Hide the progress dialog
		ActivityProgressDialog.waitViewHide();

		mStoreList = storeList;
		RLog.d(TAG, storeList.toString());
		
		// An empty result shows the message; otherwise a new adapter replaces the list contents.
		if (mStoreList.isEmpty())
			toggleVisibility(noStoreMessageTV);
		else
		{
			setListAdapter(new StoreLocatorAdapter(this, mStoreList));
			toggleVisibility(getListView());
		}
	}

	/**
	 * The dialog cannot be dismissed with back. Yes opens the system location-source settings and
	 * No only closes the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your Location Services seems to be disabled, do you want to enable it?")
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                 dialog.cancel();
            }
        });
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Searches for places matching a phrase and looks up the stores near the chosen place.
	 * @param phrase
	 */
	private void searchForRemoteStores(String phrase){
		// The phrase is passed to execute, and results come to onSearchComplete. The wait view
		// shown before this call is hidden there on every outcome.
		new RemoteLocationServicesTask(new LocationServicesListener() {

			@Override
			public void onSearchComplete(final Place[] places) {

				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);

				ActivityProgressDialog.waitViewHide();

				// A failed search gives null: nothing is shown, as when no place is found.
				if(places == null)
					return;

				// One place leads straight to a store lookup. Several places show their addresses
				// to choose from. Zero places show nothing, since all views were hidden before the
				// search.
				if(places.length == 1){

					Location location = places[0].getLocation();
					mStoreLocator.getNearByStores(location);

				}else if(places.length > 1){
					ArrayList<String> placeNames = new ArrayList<String>();
					for (Place place : places) {
						placeNames.add(place.getAddress());
					}
					// Addresses are added in array order, so list position i maps to places[i] in
					// the click listener below.
					searchList.setAdapter(new ArrayAdapter<String>(StoreLocatorActivity.this, android.R.layout.simple_list_item_1, placeNames));
					toggleVisibility(searchList);
					searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							toggleVisibility(null);
							mStoreLocator.getNearByStores(places[position].getLocation());
						}
					});
				}
			}
		}).execute(phrase);
	}

}
