/*
 * Shows one video from the Intent extras "url", "content", "title" and "videoId": title and
 * description text, plus a thumbnail image built from the id. Tapping the thumbnail opens the url
 * with ACTION_VIEW. The share button sends the url as plain text through a chooser and logs a
 * tracking event. The main menu drawer is also set up against this layout's drawer and header
 * button.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ImageViewHelper;
import com.prinolor.utils.RAGlobalFunctions;
import com.prinolor.utils.RLog;
import com.prinolor.views.MainMenuView;

import java.util.HashMap;
import java.util.Map;

public class VideoDetailActivity extends ArcadiaListActivity{

	TextView title,description;
	ImageView shareButton,menuButton,videoImage; 
	/**
	 * The empty defaults are replaced by the extras in onCreate. getString returns null for a
	 * missing key, and a null videoId makes the toString call below throw.
	 */
	String url="",content="",titleText="",videoId="";
	RAGlobalFunctions globalFunctions;

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetailview);
		
		MainMenuView mainMenuView = (MainMenuView) findViewById(R.id.mainmenuView);
		mainMenuView.setupMainMenuView((DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.header_view_main_menu_button));
		
		globalFunctions = new RAGlobalFunctions(getApplicationContext());
		title = (TextView)findViewById(R.id.titleVideoDetailView);
		shareButton = (ImageView)findViewById(R.id.shareVideoDetailView);
		menuButton = (ImageView)findViewById(R.id.menuButtonVideoDetailView);
		videoImage = (ImageView)findViewById(R.id.imageVideoDetailView);
		description = (TextView)findViewById(R.id.descriptionVideoDetailView);
		
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");
		content = extras.getString("content");
		titleText = extras.getString("title");
		videoId = extras.getString("videoId");
		
		title.setTypeface(BaseApplication.getTypeface(this));
		description.setTypeface(BaseApplication.getTypeface(this));
		title.setText(titleText);
		description.setText(content);
		
		RLog.w("URL", url);
		RLog.w("videoId", videoId.toString());
		
		String imageUrl = "http://img.youtube.com/vi/"+videoId+"/0.jpg";
		ImageViewHelper.prepareImageView(this,videoImage, imageUrl);

		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Jack Wills item");
				String shareMessage = "Check this video";
				// Only the url is sent as the share text; the subject is a fixed string.
				shareIntent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(shareIntent,"SHARE VIA"));

				// The tracking event records the MIME type, subject, message and url under fixed
				// keys in the Social domain.
				Map<String,String> values = new HashMap<String, String>();
				values.put("type", shareIntent.getType());
				values.put("subject", "Jack Wills item");
				values.put("message", shareMessage);
				values.put("url",url);
				TrackingFlurryHelper.logEvent("SharedViaShareIntent", values, TrackingFlurryHelper.Domain.Social);
			}
		});

		videoImage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse(url));
				VideoDetailActivity.this.startActivity(myIntent);
				
			}
		});
	}
}
