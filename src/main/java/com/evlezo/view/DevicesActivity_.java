/*
 * Binds DevicesActivity's views and listeners and supplies intent builders that start it from a
 * context, a platform fragment or a support fragment. onCreate registers the activity on its own
 * view-change notifier, then sets activity_devices as the content view. Every setContentView
 * overload fires that notifier, and onViewChanged looks up the view fields, attaches the search,
 * back and expand listeners and finally calls init(). The builder's startForResult chooses between
 * fragment and activity launch paths so the result returns to whichever object started it.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class DevicesActivity_
    extends DevicesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is restored before setContentView; the listener is already
        // on onViewChangedNotifier_, which setContentView fires directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Placed after super.onCreate, so view fields are still null during the superclass's
        // onCreate.
        setContentView(R.layout.activity_devices);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads fire the notifier, so each call rebinds the fields and runs init()
     * again; a second setContentView would rebuild the adapter.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's current content, returning null for an id that is not present.
        return ((T) findViewById(id));
    }

    /**
     * Starting points for launching this activity; the fragment variants let a result go back to
     * the fragment.
     */
    public static DevicesActivity_.IntentBuilder_ intent(Context context) {
        return new DevicesActivity_.IntentBuilder_(context);
    }

    public static DevicesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DevicesActivity_.IntentBuilder_(fragment);
    }

    public static DevicesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DevicesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from activity_devices leaves its field null; a view of another type throws
        // ClassCastException.
        panelTop = hasViews.internalFindViewById(R.id.panelTop);
        imvSearch = ((ImageView) hasViews.internalFindViewById(R.id.imvSearch));
        btnSearch = ((Button) hasViews.internalFindViewById(R.id.btnSearch));
        cbxExpand = ((CheckBox) hasViews.internalFindViewById(R.id.cbxExpand));
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        {
            View view = hasViews.internalFindViewById(R.id.btnSearch);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DevicesActivity_.this.btnSearchClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DevicesActivity_.this.imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            // The expand checkbox gets a checked-change listener rather than a click listener, so
            // its handler also receives the new checked state.
            View view = hasViews.internalFindViewById(R.id.cbxExpand);
            if (view!= null) {
                ((CheckBox) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        DevicesActivity_.this.cbxExpand(compoundButton, b);
                    }

                }
                );
            }
        }
        // init() runs only after every field and listener is bound, since it uses rcvContent and
        // builds the adapter the checkbox handler needs.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DevicesActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the constructor that was used; both stay null when built
         * from a plain context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, DevicesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), DevicesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DevicesActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an activity context; a
            // non-activity context can only startActivity, so the request code is dropped and no
            // result comes back. The support-fragment path does not pass lastOptions.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
