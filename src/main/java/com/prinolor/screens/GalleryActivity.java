/*
 * Full-screen image viewer with one indicator dot per image. The launching intent supplies the
 * image array and an optional start index. The images go to the gallery adapter, and one row of
 * dots is built in each onCreate. Selecting an image recolours the dots so that only the dot at
 * its position uses the selected colour.
 */
package com.prinolor.screens;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.GalleryAdapter;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.utils.RLog;

import java.util.ArrayList;

public class GalleryActivity extends ArcadiaActivity {

	/**
	 * Intent extra keys: the String array of images is required, and the index defaults to 0.
	 */
	public static final String EXTRA_LARGE_IMAGES_ARRAY = "largeImages";
	public static final String EXTRA_SELECTED_INDEX = "selectedImageIndex";
	/**
	 * Rebuilt on every onCreate.
	 */
	private TextView[] galleryDotViewsArray;
	/**
	 * Equals the image count and the length of the dots array, which the selection listener relies
	 * on to recolour every dot.
	 */
	private int galleryDotsCount;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		ImageView closeGallery = (ImageView) findViewById(R.id.closeGalery);

		final Bundle extras = getIntent().getExtras();
		String[] largeImages = extras.getStringArray(EXTRA_LARGE_IMAGES_ARRAY);
		int selectedImageIndex = extras.getInt(EXTRA_SELECTED_INDEX, 0);

		ArrayList<String> largeImagesList = new ArrayList<String>();

		// The copy keeps the array order, so gallery position i matches dot i.
		for (int i = 0; i < largeImages.length; i++) {
			largeImagesList.add(largeImages[i]);
		}

		final Gallery gallery = (Gallery) findViewById(R.id.galleryWholeView);
		gallery.setAdapter(new GalleryAdapter(this, largeImagesList));

		LinearLayout mDotsLayout = (LinearLayout) findViewById(R.id.image_countWholeView);

		galleryDotsCount = largeImages.length;
		galleryDotViewsArray = new TextView[galleryDotsCount];

		final Resources resources = getResources();

		// Create the indicator dots
		for (int i = 0; i < galleryDotsCount; i++) {

			galleryDotViewsArray[i] = new TextView(this);
			galleryDotViewsArray[i].setText(".");
			// Each dot is a large "." character; every dot starts in the selected colour until a
			// selection recolours them.
			galleryDotViewsArray[i].setTextSize(45);
			galleryDotViewsArray[i].setTypeface(null, Typeface.BOLD);
			galleryDotViewsArray[i].setTextColor(resources.getColor(R.color.selected_gallery_dot));
			galleryDotViewsArray[i].setTypeface(BaseApplication.getTypeface(this));
			mDotsLayout.addView(galleryDotViewsArray[i]);
		}

		// The start index comes from the intent and defaults to the first image.
		gallery.setSelection(selectedImageIndex);

		// Highlight the dot of the selected image
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(final AdapterView adapterView, final View view, final int pos, final long id) {
				for (int i = 0; i < galleryDotsCount; i++) {
					// For example, with 3 images and pos 1, dots 0 and 2 get the unselected colour
					// and dot 1 gets the selected one.
					galleryDotViewsArray[i].setTextColor(resources.getColor(i == pos ? R.color.selected_gallery_dot : R.color.unselected_gallery_dot));
				}
			}

			public void onNothingSelected(final AdapterView adapterView) {
			}
		});

		closeGallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				finish();

			}
		});

		ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				RLog.d("ZOOM", "zoom ongoing, scale: " + detector.getScaleFactor());
				return false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		});

	}
}
