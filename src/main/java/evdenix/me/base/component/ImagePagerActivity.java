/*
 * Shows a full-screen gallery of the photos passed in the launching intent. AndroidAnnotations
 * fills the extras and views, then calls init, which gives the pager an adapter that builds each
 * page only when the pager asks for it, through createPage. init then hands the pager to the dot
 * indicator, which also moves it to defaultPosition.
 */
package evdenix.me.base.component;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import evdenix.me.base.db.Photo;
import me.evdenix.medionled.R;

/**
 * Full-screen gallery: one page per photo, with dots below, opened at defaultPosition.
 */
@EActivity(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseActivity {

    @Extra
    boolean inEdit;

    @Extra
    int defaultPosition;

    @Extra
    boolean showDescription;

    @Extra
    ArrayList<Photo> photoList;

    @ViewById
    ViewPager vpgGallery;

    @ViewById
    CirclePageIndicator indicator;

    @AfterViews
    void init() {
        // A launch without the photo list gets an empty gallery instead of failing in getCount.
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        vpgGallery.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // right test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(photoList.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Binding happens after setAdapter because the indicator reads the page count from the
        // pager's adapter.
        indicator.setViewPager(vpgGallery, defaultPosition);
    }

    private View createPage(Photo photo) {
        FrameLayout page = new FrameLayout(this);

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null for a path it cannot read or decode, which leaves the page
        // blank.
        image.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The caption is added after the image, so the frame draws it over the image's bottom
        // edge. A null caption adds no view at all.
        if (showDescription && photo.getDescription() != null) {
            TextView description = new TextView(this);
            description.setText(photo.getDescription());
            description.setTextColor(Color.WHITE);
            description.setGravity(Gravity.CENTER);
            page.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return page;
    }
}
