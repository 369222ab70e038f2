// Stand-in for com.github.chrisbanes.photoview.PhotoView: a plain ImageView, without zoom gestures.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
}
