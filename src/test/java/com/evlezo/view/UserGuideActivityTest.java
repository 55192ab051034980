/*
 * Tests the two large-image views. The guide screen's AppLargeImageView must load its asset across
 * its full width from the top, with zoom off. A bare LargeImageView must draw without an image
 * set, and once given one it must show the image's centre. Views tested outside an activity are
 * sized to 40 × 100 px by layOut.
 */
package com.evlezo.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.evlezo.component.widget.AppLargeImageView;
import com.evlezo.component.widget.LargeImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Test
    public void showsGuideImageFromTopAcrossTheWidth() throws Exception {
        UserGuideActivity_ guide = Robolectric.buildActivity(UserGuideActivity_.class).setup().get();
        AppLargeImageView view = guide.livContent;
        // The view decodes the asset on background tasks and loads its tiles when drawn; Robolectric
        // draws no frames, so the test draws until the image is loaded (at most 5 s).
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 250 && !view.isImageLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(canvas);
        }
        assertTrue(view.isImageLoaded());
        assertEquals(720, view.getSWidth());
        assertEquals(14515, view.getSHeight());
        // The scale fills the width. For example, a view 1080 px wide showing the 720 px image
        // gives 1.5.
        assertEquals(view.getWidth() / 720f, view.getScale(), 0.001f);
        // Mapping the view's top-left corner back to the source gives (0, 0) within half a pixel,
        // so the image is shown from its top edge.
        PointF topLeft = view.viewToSourceCoord(0, 0);
        assertEquals(0f, topLeft.x, 0.5f);
        assertEquals(0f, topLeft.y, 0.5f);
        assertFalse(view.isZoomEnabled());
    }

    @Test
    public void largeImageViewDrawsNothingBeforeAnImageIsSet() {
        LargeImageView view = new LargeImageView(RuntimeEnvironment.getApplication(), null);
        layOut(view);
        // The test passes as long as draw returns without throwing; it makes no assertion.
        view.draw(new Canvas(Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largeImageViewShowsTheCentreOfItsImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LargeImageView view = new LargeImageView(app, null);
        view.setInputStream(app.getAssets().open("user_guide_preview.jpg"));
        layOut(view);
        Bitmap shown = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // the 72 x 1452 image's centre, 40 x 100 of it
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The centred 40 × 100 window starts at (72 − 40) / 2 = 16 and (1452 − 100) / 2 = 676,
        // which gives the rect 16..56 × 676..776.
        Bitmap region = BitmapRegionDecoder.newInstance(app.getAssets().open("user_guide_preview.jpg"), false)
                .decodeRegion(new Rect(16, 676, 56, 776), options);
        // The decoded region is drawn onto an ARGB_8888 bitmap so that both bitmaps share the
        // config that sameAs compares.
        Bitmap expected = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        new Canvas(expected).drawBitmap(region, 0, 0, null);
        assertTrue(expected.sameAs(shown));
    }

    /**
     * EXACTLY forces 40 × 100 whatever the view would measure itself, and layout then places it at
     * the origin.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 100);
    }
}
