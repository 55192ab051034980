/*
 * Adds to ShakeSettingActivity the setup its annotated fields and handlers rely on. Before the
 * base onCreate runs, it creates the AppPreferences_ instance and registers itself with a notifier
 * that is swapped in for that call. It then sets the shake-setting layout. Each setContentView
 * variant fires the notifier, which calls onViewChanged: that looks up the toolbar, title, back
 * button, four panels and four radio buttons, attaches click handlers that forward to the base
 * class, and finally calls init(). The nested IntentBuilder_ builds intents that open this
 * subclass from a Context or from either kind of Fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlezo.component.preferences.AppPreferences_;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShakeSettingActivity_ extends ShakeSettingActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier. onCreate installs it as the current one so that the static
     * registerOnViewChangedListener call in init_ attaches this activity to it, not to whatever
     * notifier was current before.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The swap must happen before init_. The previous notifier is put back after
        // super.onCreate so the outer registration context is restored. setContentView is called
        // only afterwards, so view binding runs once the base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_shake_setting);
    }

    /**
     * Unchecked cast to the type the caller expects. If a layout id is bound to a different view
     * class, this fails with ClassCastException at the caller's assignment. An id absent from the
     * layout yields null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Creates the preferences wrapper before super.onCreate, so pref is already usable during
        // creation and in init().
        this.pref = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies after the layout is installed. Calling any of them
     * again re-binds all fields, re-attaches the listeners and runs init() once more.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each factory returns a builder whose target class is fixed to this subclass.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Binds each field by id, then attaches listeners only to views that were found. A layout
     * missing one of these ids leaves that field null without failing here. init() is called last
     * so it sees every bound field.
     */
    public void onViewChanged(HasViews hasViews) {
        this.barTitle = ((Toolbar)hasViews.internalFindViewById(R.id.barTitle));
        this.txvTitle = ((TextView)hasViews.internalFindViewById(R.id.txvTitle));
        this.imbActionLeft = ((ImageButton)hasViews.internalFindViewById(R.id.imbActionLeft));
        this.panelItem1 = hasViews.internalFindViewById(R.id.panelItem1);
        this.panelItem2 = hasViews.internalFindViewById(R.id.panelItem2);
        this.panelItem3 = hasViews.internalFindViewById(R.id.panelItem3);
        this.panelItem4 = hasViews.internalFindViewById(R.id.panelItem4);
        this.rbnItem1 = ((RadioButton)hasViews.internalFindViewById(R.id.rbnItem1));
        this.rbnItem2 = ((RadioButton)hasViews.internalFindViewById(R.id.rbnItem2));
        this.rbnItem3 = ((RadioButton)hasViews.internalFindViewById(R.id.rbnItem3));
        this.rbnItem4 = ((RadioButton)hasViews.internalFindViewById(R.id.rbnItem4));
        if (this.imbActionLeft != null) {
            this.imbActionLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (this.panelItem1 != null) {
            this.panelItem1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.panelItem1Clicked();
                }
            });
        }
        if (this.panelItem2 != null) {
            this.panelItem2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.panelItem2Clicked();
                }
            });
        }
        if (this.panelItem3 != null) {
            this.panelItem3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.panelItem3Clicked();
                }
            });
        }
        if (this.panelItem4 != null) {
            this.panelItem4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.panelItem4Clicked();
                }
            });
        }
        // All four radio buttons share radioButtonClicked and pass the clicked view, which is how
        // that handler tells them apart. The panels instead each have their own method.
        if (this.rbnItem1 != null) {
            this.rbnItem1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.radioButtonClicked(view);
                }
            });
        }
        if (this.rbnItem2 != null) {
            this.rbnItem2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.radioButtonClicked(view);
                }
            });
        }
        if (this.rbnItem3 != null) {
            this.rbnItem3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.radioButtonClicked(view);
                }
            });
        }
        if (this.rbnItem4 != null) {
            this.rbnItem4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShakeSettingActivity_.this.radioButtonClicked(view);
                }
            });
        }
        init();
    }

    /**
     * Intent builder for this activity. It remembers which fragment, if any, it was created from,
     * so a result can be delivered to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ShakeSettingActivity_.class);
        }

        /**
         * The fragment's host activity from getActivity() supplies the context. The fragment
         * itself is kept so startForResult can launch through it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ShakeSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShakeSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the launcher in this order: support fragment, platform fragment, then an
            // Activity context via ActivityCompat. Any other Context, such as an application
            // context, can only start the activity without a result, so requestCode is dropped in
            // that last case.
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
            // The returned PostActivityStarter wraps the builder's context, whichever branch
            // launched the activity.
            return new PostActivityStarter(context);
        }
    }

}
