/*
 * Shows a long user guide image from the app's assets in a large-image view that can be scrolled
 * but not zoomed, and closes when the back button is tapped. init runs after its views are bound.
 */
package com.evlezo.view;

import android.graphics.PointF;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlezo.component.widget.AppLargeImageView;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_user_guide)
public class UserGuideActivity extends BaseActivity {

    @SuppressWarnings("unused")
    @ViewById
    AppLargeImageView livContent;

    @SuppressWarnings("unused")
    @ViewById
    Toolbar barTitle;

    @SuppressWarnings("unused")
    @ViewById
    ImageButton imbActionLeft;

    @SuppressWarnings("unused")
    @ViewById
    TextView txvTitle;

    @SuppressWarnings("unused")
    @AfterViews
    void init() {
        // SubsamplingScaleImageView needs the main image's dimensions up front when a preview
        // image is also supplied; here they are given as 720 by 14515 pixels.
        ImageSource source = ImageSource.asset("user_guide.jpg");
        source.dimensions(720, 14515);
        // The low-resolution preview is shown while the full image loads, starting from a state
        // centred on the image origin with orientation 0.
        livContent.setImage(source, ImageSource.asset("user_guide_preview.jpg"), new ImageViewState(0, new PointF(0, 0), 0));
        // Center-crop makes the minimum scale fill the view; for this tall image, width governs.
        // For example, a 1080-pixel-wide screen gives scale 1.5, so the guide becomes about 21772
        // pixels tall and scrolls vertically.
        livContent.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);//铺满屏幕
        livContent.setZoomEnabled(false);//禁止缩放
    }

    @SuppressWarnings("unused")
    @Click
    void imbActionLeftClicked() {
        // The back button simply closes the guide.
        finish();
    }

}
