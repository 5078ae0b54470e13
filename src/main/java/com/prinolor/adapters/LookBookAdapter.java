/*
 * Shows a list of image URLs, one image per row, in a row layout chosen by the caller. getView
 * inflates that layout only when no recycled row is given, keeps its image view in a
 * LookViewHolder tag for reuse, and hands the URL at that position to ImageViewHelper to load.
 */
package com.prinolor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prinolor.R;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.ImageViewHelper;

import java.util.ArrayList;

public class LookBookAdapter extends ArrayAdapter<String> {
    int layoutResourceId;
    Context context;
    ArrayList<String> looksURLs = new ArrayList<String>();

    public LookBookAdapter(Context context, int layoutResourceId, ArrayList<String> lookBookProductURLs) {
        super(context, layoutResourceId, lookBookProductURLs);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // Replaces the empty list from the field initialiser with the caller's list, the same one
        // given to the superclass, so positions and URLs agree.
        this.looksURLs = lookBookProductURLs;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LookViewHolder holder = null;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The caller's layout must contain imageView_look, which the holder looks up next.
            row = inflater.inflate(layoutResourceId, null, true);
            holder = new LookViewHolder();
            holder.lookImage = (ImageView) row.findViewById(R.id.imageView_look);

            row.setTag(holder);

        } else {
            holder = (LookViewHolder) row.getTag();
        }

        /* Set image at position */
        String url = looksURLs.get(position);
        ImageViewHelper.prepareImageView(this.context, holder.lookImage, url);

        // Applies the app font to the whole row.
        ActivityUtils.setupTextViewFont(this.context, row);

        return row;
    }

    static class LookViewHolder {
        ImageView lookImage;
    }
}
