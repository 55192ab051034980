/*
 * Subclass of ImagePagerActivity that copies launch-intent extras into the parent's fields and
 * binds the pager views, plus a builder that packs those same extras and starts the screen. In
 * onCreate the extras are read before the parent's onCreate, and this activity registers itself as
 * a listener on its own notifier. Any later setContentView call fires that notifier, which runs
 * onViewChanged to look up vpgGallery and indicator and then call init(). A later setIntent
 * re-reads the extras but does not rebind views or rerun init().
 */
package evdenix.me.base.component;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import evdenix.me.base.db.Photo;

public final class ImagePagerActivity_
    extends ImagePagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder, which writes them, and injectExtras_, which reads them;
     * renaming one on only one side would silently drop that value.
     */
    public final static String IN_EDIT_EXTRA = "inEdit";
    public final static String DEFAULT_POSITION_EXTRA = "defaultPosition";
    public final static String SHOW_DESCRIPTION_EXTRA = "showDescription";
    public final static String PHOTO_LIST_EXTRA = "photoList";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier so the registration done in init_ attaches to it, then
        // restore the previous one once the parent's onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before the parent's onCreate, so inEdit, defaultPosition,
        // showDescription and photoList already hold the intent's values when it runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers onViewChanged and thus init(); without this call the
        // view fields stay unset and init() never runs.
        setContentView(R.layout.activity_image_pager);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type surfaces as a ClassCastException at the
        // caller's cast in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound however the layout is
        // replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImagePagerActivity_ .IntentBuilder_ intent(Context context) {
        return new ImagePagerActivity_ .IntentBuilder_(context);
    }

    public static ImagePagerActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ImagePagerActivity_ .IntentBuilder_(fragment);
    }

    public static ImagePagerActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ImagePagerActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up only here, after a layout is set; an id missing from the layout
        // leaves its field null, and init() then runs with it.
        vpgGallery = ((ViewPager) hasViews.internalFindViewById(R.id.vpgGallery));
        indicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A null bundle or an absent key leaves the field at whatever value it already holds, so
        // each extra is optional.
        if (extras_!= null) {
            if (extras_.containsKey(IN_EDIT_EXTRA)) {
                inEdit = extras_.getBoolean(IN_EDIT_EXTRA);
            }
            if (extras_.containsKey(DEFAULT_POSITION_EXTRA)) {
                defaultPosition = extras_.getInt(DEFAULT_POSITION_EXTRA);
            }
            if (extras_.containsKey(SHOW_DESCRIPTION_EXTRA)) {
                showDescription = extras_.getBoolean(SHOW_DESCRIPTION_EXTRA);
            }
            if (extras_.containsKey(PHOTO_LIST_EXTRA)) {
                photoList = ((ArrayList<Photo> ) extras_.<Photo>getParcelableArrayList(PHOTO_LIST_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras here makes a replacement intent update the fields, though the already
        // bound views and init() are not revisited.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImagePagerActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImagePagerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ImagePagerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImagePagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher by priority: support fragment, then framework fragment, then an
         * Activity context; any other context falls back to startActivity, so no result comes back
         * and requestCode is ignored. The support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under its key and returns this builder, e.g.
         * intent(ctx).defaultPosition(2).photoList(list) yields an intent that injectExtras_ reads
         * back into defaultPosition=2 and photoList.
         */
        public ImagePagerActivity_ .IntentBuilder_ inEdit(boolean inEdit) {
            return ((ImagePagerActivity_ .IntentBuilder_) super.extra(IN_EDIT_EXTRA, inEdit));
        }

        public ImagePagerActivity_ .IntentBuilder_ defaultPosition(int defaultPosition) {
            return ((ImagePagerActivity_ .IntentBuilder_) super.extra(DEFAULT_POSITION_EXTRA, defaultPosition));
        }

        public ImagePagerActivity_ .IntentBuilder_ showDescription(boolean showDescription) {
            return ((ImagePagerActivity_ .IntentBuilder_) super.extra(SHOW_DESCRIPTION_EXTRA, showDescription));
        }

        public ImagePagerActivity_ .IntentBuilder_ photoList(ArrayList<Photo> photoList) {
            return ((ImagePagerActivity_ .IntentBuilder_) super.extra(PHOTO_LIST_EXTRA, photoList));
        }

    }

}
