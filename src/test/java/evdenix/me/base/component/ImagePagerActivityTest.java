/*
 * Checks that the image pager, started with two photos, default position 1 and descriptions on,
 * opens on the second photo and shows that photo's bitmap and description. A helper writes blank
 * PNGs of chosen sizes to the app's files directory, so the size of the decoded bitmap tells which
 * file a page shows.
 */
package evdenix.me.base.component;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import evdenix.me.base.db.Photo;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /**
     * Writes a blank ARGB bitmap of the given size as a PNG and returns its path. The quality of
     * 100 has no effect because PNG is lossless. The size is what the test later matches the shown
     * bitmap against.
     */
    private static String png(Application app, String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void opensAtDefaultPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(png(app, "a.png", 8, 6), "first"));
        // The two sizes differ (8x6 against 12x20), so a 12x20 bitmap can only come from b.png.
        photos.add(new Photo(png(app, "b.png", 12, 20), "second"));

        ImagePagerActivity_ pager = Robolectric.buildActivity(ImagePagerActivity_.class,
                ImagePagerActivity_.intent(app).photoList(photos).defaultPosition(1).showDescription(true).get())
                .setup().get();
        // Runs the work posted to the main looper so the pager has laid out its pages before the
        // test inspects them.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager gallery = pager.vpgGallery;
        assertEquals(1, gallery.getCurrentItem());
        ViewGroup page = null;
        // ViewPager keeps neighbouring pages as children too, so the page on screen is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View child = gallery.getChildAt(i);
            if (child.getLeft() == gallery.getScrollX()) {
                page = (ViewGroup) child;
            }
        }
        // Expects the page to be a ViewGroup with the image at index 0 and the description at
        // index 1. If no child sat at the scroll offset, page would still be null and this line
        // would throw.
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(12, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals("second", ((TextView) page.getChildAt(1)).getText().toString());
    }
}
