package com.prinolor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prinolor.utils.ImageViewHelper;

import java.util.ArrayList;

/**
 * One full-size image per URL, for the galleries of the product page, the full-screen gallery and
 * the store details page.
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> imageUrls;

    public GalleryAdapter(Context context, ArrayList<String> imageUrls) {
        super(context, 0, imageUrls);
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every bind, so a recycled view does not keep the previous image.
        ImageViewHelper.prepareImageView(context, imageView, imageUrls.get(position));
        return imageView;
    }
}
