/*
 * Checks the video detail screen with no active network. The activity is built from an intent
 * carrying the url, content, title and videoId extras, and then its title, description, thumbnail
 * and two buttons are checked. With the network gone, the thumbnail keeps the generic placeholder
 * and the image loader holds no loading URI for it. Tapping the picture must start a view of the
 * video address, and tapping share must start an intent whose wrapped send intent carries the
 * address as text.
 */
package com.prinolor.jobs;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinolor.AppTestRunner;
import com.prinolor.R;
import com.prinolor.TestHost;
import com.prinolor.screens.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.prinolor.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J21 video, with the device offline so that nothing is fetched from the thumbnail host. */
@RunWith(AppTestRunner.class)
public class VideoDetailTest {

    @Test
    public void anOfflineVideoShowsItsTextAndPlaceholderAndOpensOrSharesItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.launch();
        // A null active network is what makes the device look offline to the app, so the thumbnail
        // fetch is never started.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String address = "https://www.youtube.com/watch?v=kn100demo";
        Intent intent = new Intent(app, VideoDetailActivity.class).putExtra("url", address)
                .putExtra("content", "How our cable knit jumper is made.").putExtra("title", "Making the jumper")
                .putExtra("videoId", "kn100demo");
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        assertEquals("Making the jumper", text(video.getWindow().getDecorView(), R.id.titleVideoDetailView));
        assertEquals("How our cable knit jumper is made.", text(video.getWindow().getDecorView(), R.id.descriptionVideoDetailView));
        ImageView picture = video.findViewById(R.id.imageVideoDetailView);
        // getCreatedFromResId tells which drawable resource the image came from, so this fails if
        // any other image, such as a fetched thumbnail, was set on the view.
        assertEquals(R.drawable.generic_thumbnail_small, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // No URI registered for the view means the image loader never began a load into it.
        assertNull(ImageLoader.getInstance().getLoadingUriForView(picture));

        picture.performClick();
        // getNextStartedActivity removes the intent it returns, so the share check below sees only
        // the share tap's start.
        Intent open = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(address, open.getDataString());
        video.findViewById(R.id.shareVideoDetailView).performClick();
        // The started intent wraps the send intent in its EXTRA_INTENT extra, as a chooser does,
        // so the action and text are read from the inner one.
        Intent share = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(address, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
