/*
 * Shows one store that arrives in the launching Intent under the key "store". It fills the name,
 * address, phone, opening-hours and email texts and puts a marker on an embedded map when Google
 * Play services is available. Taps can dial the number or open map and directions URLs, and a
 * gallery gets one dot indicator per store image. onCreate must look up the views and read the
 * store before setupImageGallery runs, because that method uses both. A touch listener keeps the
 * outer ScrollView from taking drags that start on a transparent image, and the chosen store is
 * then reported for tracking.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prinolor.R;
import com.prinolor.adapters.GalleryAdapter;
import com.prinolor.model.Store;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.views.ArcadiaGallery;

import java.util.ArrayList;

public class StoreDetailsActivity extends FragmentActivity {

	private TextView storeDetailsLogoText;
	private TextView showInMap,getDirections;
	private ImageView close;
	private ArcadiaGallery gallery;
	private TextView storeNameTv;
	private TextView addressTV;
	private TextView phoneTV;
	private TextView openingsTv;
	private Store store;
	private static final String TAG = "StoreDetailsActivity";
	private ImageView storesPlaceholder ;
	/**
	 * Static, so one list is shared by every instance of this class; setupImageGallery replaces it
	 * with the current store's image URLs each time it runs.
	 */
	private static ArrayList<String> normalImagesList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storedetails);

		// Simple header
		storeDetailsLogoText = (TextView) findViewById(R.id.simpleHeaderTitle);
		close = (ImageView) findViewById(R.id.simpleHeaderCloseButton);

		gallery = (ArcadiaGallery) findViewById(R.id.gallery);
		storeNameTv = (TextView) findViewById(R.id.storeNameStoreDetail);
		addressTV = (TextView) findViewById(R.id.addressStoreDetail);
		phoneTV = (TextView) findViewById(R.id.phoneStoreDetail);
		openingsTv = (TextView) findViewById(R.id.openingHoursStoreDetail);
		showInMap = (TextView) findViewById(R.id.showInMapStoreDetail);
		getDirections = (TextView) findViewById(R.id.getDirectionsStoreDetail);
		storesPlaceholder = (ImageView) findViewById(R.id.imageView_storesPlaceholder);

		// Builds a tel: URI from the text shown at click time, which is the store number set
		// below. ACTION_DIAL opens the dialer with the number filled in rather than placing the
		// call.
		phoneTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uri = "tel:" + phoneTV.getText();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});

		// Reads the Store put under "store" by StoreLocatorActivity. If the Intent has no extras,
		// getExtras returns null and this line throws.
		store = (Store) getIntent().getExtras().get("store");
		// The stored text marks line breaks with <br/>. The spaced form is replaced first so no
		// stray spaces are left around the newline; for example "1 High St <br/> Town" becomes "1
		// High St\nTown". Bare tags are replaced next, then outer whitespace is trimmed.
		String formatedAddress = store.getAddress().replace(" <br/> ", "\n").replace("<br/>", "\n").trim();
		String formatedOpeningTimes = store.getOpeningHours().replace(" <br/> ", "\n").replace("<br/>", "\n").trim();

		storeNameTv.setText(store.getStoreName());
		addressTV.setText(formatedAddress);
		phoneTV.setText(store.getTelephoneNumber());
		openingsTv.setText(formatedOpeningTimes);
		TextView emailTextView = (TextView) findViewById(R.id.emailStoreDetail);
		emailTextView.setText(store.getEmail());

		// The maps library is initialized before BitmapDescriptorFactory is used for the marker
		// icon below.
		MapsInitializer.initialize(this);
		// Getting a reference to the map
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapStoreDetail);
		
		// SUCCESS draws the map, and the four listed failure codes hide it and show a toast. Any
		// other status matches no case, so the map is neither set up nor hidden.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		switch (status) {
		case ConnectionResult.SUCCESS:
			GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
			GoogleMap googleMap = mapFragment.getMap();
		
			
			// Latitude and longitude are held as strings; Double.parseDouble throws
			// NumberFormatException if either is not a number.
			LatLng storeLatLng = new LatLng(Double.parseDouble(store.getLatitude()),Double.parseDouble(store.getLongitude()));
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

			
			googleMap.addMarker(new MarkerOptions()
					.position(storeLatLng)
					.title(store.getStoreName())
					.snippet(formatedAddress)
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true); 
			// Zoom in, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, 15));
			break;
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			// Hiding the fragment's view keeps an empty map area from taking up space on the
			// screen.
			mapFragment.getView().setVisibility(View.GONE);
			Toast.makeText(this,
					"Google Play services has been disabled or is missing on this device.",
					Toast.LENGTH_LONG).show();
			break;
		}

		showInMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A query-by-coordinates URL, such as "...maps?q=51.5,-0.1", is sent with
				// ACTION_VIEW, so any app that handles the URL can open it.
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?q="+store.getLatitude()+","+store.getLongitude()));
				startActivity(myIntent);
				
			}
		});
		getDirections.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// f=d with daddr asks for directions to the store's coordinates; no start address
				// is given, so the handling app chooses the origin.
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?f=d&daddr="+store.getLatitude()+","+store.getLongitude()));
				startActivity(myIntent);
				
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StoreDetailsActivity.this.finish();
			}
		});

		ActivityUtils.setupTextViewFont(this, getWindow().getDecorView().findViewById(android.R.id.content));

		// Must come after the store is read above, because the gallery is built from the store's
		// image URLs.
		setupImageGallery();
		
		final ScrollView mainScrollView = (ScrollView) findViewById(R.id.storeDetailScrollView);
		ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

		// On DOWN and MOVE the ScrollView is told not to intercept, so a drag is not taken over by
		// the page scroll. UP lets it intercept again. DOWN and MOVE return false, so those events
		// are not consumed here. Other actions, such as CANCEL, return true and leave the flag as
		// it was.
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					mainScrollView.requestDisallowInterceptTouchEvent(false);
					handled =  true;
					break;

				case MotionEvent.ACTION_MOVE:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				default:
					handled = true;
					break;
				}

				return handled;
			}
		});

		GATrackingHelper.trackStoreSelected(store.getStoreId(), store.getStoreName());
	}
	/**
	 * With at least one image URL, the placeholder is hidden, a row of dots is built with one per
	 * image, and the gallery adapter is set with dot colours updated on each selection. A null or
	 * empty list shows the placeholder instead and leaves the gallery without an adapter.
	 */
	private void setupImageGallery() {
		normalImagesList = store.getStoreImageURLs();
		if ( normalImagesList != null && normalImagesList.size() > 0){

			// Store has images: hide the placeholder and show the gallery
			storesPlaceholder.setVisibility(View.GONE);

			final LinearLayout mDotsLayout = (LinearLayout) findViewById(R.id.image_count);
			// Clears the dots from any earlier run so the dot count always equals the image count.
			mDotsLayout.removeAllViews();
			final int galleryDotsCount = normalImagesList.size();
			// Dot i matches gallery position i, which is what lets onItemSelected colour the dots
			// by pos.
			final TextView galleryDotViewsArray[] = new TextView[galleryDotsCount];
			// in this loop we create text indicator views and store it in the array
			for (int i = 0; i < galleryDotsCount; i++) {
				galleryDotViewsArray[i] = new TextView(StoreDetailsActivity.this);
				galleryDotViewsArray[i].setText(".");
				galleryDotViewsArray[i].setTextSize(45);
				galleryDotViewsArray[i].setTypeface(null, Typeface.BOLD);
				galleryDotViewsArray[i].setTextColor(Color.GRAY); //it is set to the none selected color by default
				// and then we add them to the root layout
				mDotsLayout.addView(galleryDotViewsArray[i]);
			}

			gallery.setAdapter(new GalleryAdapter(StoreDetailsActivity.this,normalImagesList));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onItemSelected(final AdapterView<?> adapterView, final View view,
						final int pos, final long id) {
					final Resources res = getResources();
					// For example, with 3 images and pos 1, dot 1 gets the selected colour and
					// dots 0 and 2 get the unselected colour.
					for (int i = 0; i < galleryDotsCount; i++) { //it goes through the indicator views and sets selected and deselected colors based on the given index
						galleryDotViewsArray[i].setTextColor(res.getColor(i == pos ? R.color.selected_gallery_dot : R.color.unselected_gallery_dot));
						galleryDotViewsArray[i].setTypeface(null, Typeface.BOLD);
					}
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onNothingSelected(final AdapterView<?> adapterView) {
				}
			});

		} else {
			// Show the placeholder when the store has no images.
			storesPlaceholder.setVisibility(View.VISIBLE);

		}
	}
}
