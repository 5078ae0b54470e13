/*
 * Shows an about screen with a legal message and a block of app details: version, build number, a
 * fixed schema version and the last content update time from default shared preferences. onCreate
 * binds the views, applies the application typeface and makes the close icon finish the screen. It
 * then calls getInfo before setupStrings, because setupStrings formats the timestamp text that
 * getInfo leaves in appLastUpdated.
 */
package com.prinolor.screens.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends ArcadiaActivity {
	/**
	 * Holds the formatted update time, written by getInfo and read by setupStrings.
	 */
	private String appLastUpdated = "";
	private String latestCatalogueDate = "";
	private String catalogueVersion = "";
	private String storeId = "";
	
	private TextView legalAdditional;
	private TextView appAditional;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.about);

		TextView legal = (TextView) findViewById(R.id.legalAboutTV);
		legalAdditional = (TextView) findViewById(R.id.legalAdditionalInfoAboutTV);
		TextView app = (TextView) findViewById(R.id.appAboutTV);
		appAditional = (TextView) findViewById(R.id.appAditionalInfoAboutTV);
		ImageView close = (ImageView) findViewById(R.id.simpleHeaderCloseButton);

		legal.setTypeface(BaseApplication.getTypeface(this));
		legalAdditional.setTypeface(BaseApplication.getTypeface(this));
		app.setTypeface(BaseApplication.getTypeface(this));
		appAditional.setTypeface(BaseApplication.getTypeface(this));

		close.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View arg0) {
				finish();
			}});	

		getInfo();
		setupStrings();
		ActivityUtils.setupTextViewFont(this, getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private void setupStrings(){
		legalAdditional.setText(R.string.about_info_message);
		
		// The build is formatted with %d, so Utils.getAppBuildNumber must return an integer type;
		// a String there would throw IllegalFormatConversionException.
		String additional = " App Version: %s Build: %d\n Schema Version: %s\n App Last updated: %s\n";
		
		additional = String.format(additional
				,Utils.getAppVersion(this),
				Utils.getAppBuildNumber(this),
				"1.0",
				appLastUpdated);
		appAditional.setText(additional);
	}

	private void getInfo() {
		appLastUpdated = "today";

		// The timestamp is stored as a long preference (ContentUpdater). With no stored value, the
		// default 0 formats as the epoch instant.
		long lastDbUpdateTimestamp = PreferenceManager.getDefaultSharedPreferences(this).getLong("lastUpdateTimestampMillis", 0);
			
		// The formatter uses the device's default time zone, so the same stored millis can print
		// differently across devices; 0 gives 1970-01-01-00.00.00 only in UTC.
		Date date = new Date(lastDbUpdateTimestamp);

		//now create a date formatter
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");

		//now format the date - ready to serve!
		appLastUpdated = formatter.format(date);
	}
}
