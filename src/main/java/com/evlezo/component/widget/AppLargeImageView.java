/*
 * Subsampling zoomable image view that reports it can never scroll horizontally.
 */
package com.evlezo.component.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class AppLargeImageView extends SubsamplingScaleImageView {
    public AppLargeImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AppLargeImageView(Context context) {
        super(context);
    }

    /**
     * Returns false for both directions, so a parent asking whether this child can scroll sideways
     * treats it as unable to.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
