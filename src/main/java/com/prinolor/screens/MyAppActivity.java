/*
 * A menu screen whose buttons open the notebook, the account and blog pages in WebViewActivity,
 * the store rating page, help, and a share sheet. createClickListener builds listeners that start
 * a given activity with string extras. The store listener tries the first market URL and falls
 * back to the second. The share listener builds a plain-text ACTION_SEND chooser.
 */
package com.prinolor.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;
import com.prinolor.screens.settings.HelpAndInfoActivity;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.views.HeaderView;

public class MyAppActivity extends ArcadiaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        setContentView(R.layout.my_app);

        // A null extras array means the intent gets no extras.
        findViewById(R.id.myListImageButton).setOnClickListener(createClickListener(this, NotebookActivity.class, null));
        // Each inner array is a key/value pair: {"url", account URL} becomes the string extra
        // "url".
        findViewById(R.id.myListAccountImageButton).setOnClickListener(createClickListener(this, WebViewActivity.class, new String[][]{
                {"url", PropertiesFetcher.getMyAccountUrl()}}));
        findViewById(R.id.myListBlogImageButton).setOnClickListener(createClickListener(this, WebViewActivity.class, new String[][]{
                {"url", PropertiesFetcher.getBlogUrl()}}));
        findViewById(R.id.myListRateButton).setOnClickListener(createClickListenerForStore(this));
        findViewById(R.id.myListHelpInfoImageButton).setOnClickListener(createClickListener(this, HelpAndInfoActivity.class, null));
        findViewById(R.id.myListShareImageButton).setOnClickListener(createClickListenerForShare(this));

        // This screen shows neither the store locator nor the bag icon in its header.
        findViewById(R.id.header_view_store_locator_icon).setVisibility(View.GONE);
        findViewById(R.id.header_view_bag_icon).setVisibility(View.GONE);

        HeaderView.setupHeaderView(this, getString(R.string.my_app_title));
    }

    private View.OnClickListener createClickListener(final Context context, final Class activityClass, final String[][] intentExtras) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener skips only when both the target and the context are HomeActivity.
                // Every call here passes this activity, so the check passes and the target is
                // started.
                if (!(activityClass.equals(HomeActivity.class)) || !(context.getClass().equals(HomeActivity.class))) {
                    Intent intent = new Intent(context, activityClass);
                    if (intentExtras != null) {
                        for (String[] extras : intentExtras) {
                            // Index 0 is the key and index 1 the value, so each inner array needs
                            // at least two entries.
                            intent.putExtra(extras[0], extras[1]);
                        }
                    }

                    context.startActivity(intent);
                }
            }
        };
    }

    private View.OnClickListener createClickListenerForStore(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources resources = context.getResources();

                try {
                    // Start app store on client
                    Uri uri = Uri.parse(resources.getString(R.string.market_url_1_format, context.getPackageName()));
                    // The package name is put into the market URL format, so the link points at
                    // this app.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Fallback used when nothing handles the first URL. This start is outside the
                    // try, so an ActivityNotFoundException thrown here is not caught.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.market_url_2_format, context.getPackageName())));
                    context.startActivity(intent);
                }
            }
        };
    }

    private View.OnClickListener createClickListenerForShare(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before the share intent is built.
                GATrackingHelper.trackTellAFriendPressed();

                Resources resources = context.getResources();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.tell_a_friend_title));

                // The package name is put into the share text format.
                String shareText = String.format(resources.getString(R.string.tell_a_friend_text_format), context.getPackageName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The chooser asks the user to pick the target app each time.
                context.startActivity(Intent.createChooser(shareIntent, "SHARE VIA"));
            }
        };
    }

}
