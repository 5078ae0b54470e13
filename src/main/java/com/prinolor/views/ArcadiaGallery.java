package com.prinolor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The image gallery of the product page and the store details page, declared in their layouts.
 */
@SuppressWarnings("deprecation")
public class ArcadiaGallery extends Gallery {

    public ArcadiaGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
