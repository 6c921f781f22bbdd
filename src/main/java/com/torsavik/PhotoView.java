package com.torsavik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-page image of the album pager (lg_photo_adapter); the adapter tags it with the path it shows.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
