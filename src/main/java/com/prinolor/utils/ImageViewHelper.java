/*
 * Shows an image from a URL in an ImageView through the Universal Image Loader singleton, and
 * falls back to a bundled placeholder when the device is offline and the image is not in the
 * loader's disk cache. While loading, the listener copies the scale type of the view the loader
 * reports onto the target, and clears animations once loading ends in any way.
 */
package com.prinolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.prinolor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class ImageViewHelper
{
    public static void prepareImageView( Context context, final ImageView mImageView, final String imageURL )
    {
        Drawable failedDrawable = mImageView.getResources().getDrawable(R.drawable.generic_thumbnail_small);

        // Without network, only cached images can be shown
        if((!RAGlobalFunctions.isNetworkConnected(context)) && (!isImageCached(imageURL)))
        {
            if(mImageView != null && failedDrawable != null)
            {
                mImageView.setImageDrawable(failedDrawable);
            }
        }
        else
        {
            // Online, or offline with a cached copy, the loader fetches from the network or the
            // cache and reports progress to the listener.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageURL, mImageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted( String imageUri, View view )
				{

					ImageView.ScaleType scaleType = null;

					// CENTER is kept only when the reported view is not an ImageView and the cast
					// throws; otherwise the view's own scale type is applied.
					scaleType = ImageView.ScaleType.CENTER;

					try
					{
						scaleType = ((ImageView) view).getScaleType();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					mImageView.setScaleType(scaleType);

				}


                    @Override
                    public void onLoadingFailed( String imageUri, View view, FailReason failReason )
                    {
						view.clearAnimation();
						mImageView.clearAnimation();
                    }


				@Override
				public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
				{

					view.clearAnimation();
					mImageView.clearAnimation();

					ImageView.ScaleType scaleType = null;

					// FIT_CENTER is likewise used only if the cast fails; the view's scale type is
					// applied before the loaded bitmap is set on the target.
					scaleType = ImageView.ScaleType.FIT_CENTER;

					try
					{
						scaleType = ((ImageView) view).getScaleType();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					mImageView.setScaleType(scaleType);

					mImageView.setImageBitmap(loadedImage);

				}


                    @Override
                    public void onLoadingCancelled( String imageUri, View view )
                    {
						view.clearAnimation();
						mImageView.clearAnimation();
                    }
            });
        }
    }
    
    
    public static boolean isImageCached(String strURL)
    {
    	// Returns true when DiskCacheUtils.findInCache finds a file for this URL in the loader's
    	// disk cache, and false when it returns null.
    	File f = DiskCacheUtils.findInCache(strURL, ImageLoader.getInstance().getDiscCache());
    	
    	if(f != null)
    	{
    		return true;
    	}
    	
    	return false;
    }
       
}
