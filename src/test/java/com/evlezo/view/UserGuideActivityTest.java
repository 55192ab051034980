package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;

import com.evlezo.component.widget.AppLargeImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(view.getWidth() / 720f, view.getScale(), 0.001f);
        PointF topLeft = view.viewToSourceCoord(0, 0);
        assertEquals(0f, topLeft.x, 0.5f);
        assertEquals(0f, topLeft.y, 0.5f);
        assertFalse(view.isZoomEnabled());
    }
}
