/*
 * Wires the light-effect screen to its LightEffectActivity base. onCreate registers this activity
 * on a notifier of its own and then sets activity_light_effect2, and setting the layout makes that
 * notifier call onViewChanged. That method looks up the toolbar, the title, the back button and
 * nine effect panels, gives each of these buttons and panels that it finds a click listener
 * forwarding to the base class's handler, and then calls init. The nested IntentBuilder_ starts
 * this subclass from a context or from either kind of fragment.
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
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This subclass binds the views and click listeners, then calls init once the layout is set.
 */
public final class LightEffectActivity_ extends LightEffectActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance alone: the three setContentView overrides fire it, and onCreate makes
     * it current while init_ registers, so its only listener is this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This swaps in this instance's notifier so the registration in init_ attaches to it and
        // not to whichever notifier was current. The previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. The setContentView override then
        // triggers onViewChanged, which binds the views and finally runs init.
        setContentView(R.layout.activity_light_effect2);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view whose real type differs from the assignment target fails
        // with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * The saved state is not read here; registering is the only step.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView overloads notify, so any way of setting the layout rebinds the
     * views.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super.setContentView matters, because the lookups in onViewChanged need
        // the new layout already in place.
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

    /**
     * Callers start LightEffectActivity_ rather than LightEffectActivity, because only this
     * subclass does the binding and the init call shown here.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The fragment forms read fragment.getActivity() when the builder is made, so the fragment
     * must be attached to give a non-null context.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup runs against the current layout. A view missing from it leaves its field
        // null, and casting null succeeds.
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        txvTitle = (TextView) hasViews.internalFindViewById(R.id.txvTitle);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        // The panels are cast to BGABadgeImageView, so each panel id in activity_light_effect2
        // must name a view of that type.
        panelNight = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelNight);
        panelMorning = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelMorning);
        panelReading = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelReading);
        panelDancing = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelDancing);
        panelStars = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelStars);
        panelRomantic = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelRomantic);
        panelRainbow = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelRainbow);
        panelFlashing = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelFlashing);
        panelBreathing = (BGABadgeImageView) hasViews.internalFindViewById(R.id.panelBreathing);
        // A listener is attached only if the layout contains the view. A missing panel just gets
        // no click handler.
        if (imbActionLeft != null) {
            // The call goes through LightEffectActivity_.this because inside the anonymous class
            // plain this is the listener; the handler itself lives in the base class.
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.imbActionLeftClicked();
                }
            });
        }
        // The nine panel blocks from here on repeat one pattern, each forwarding a tap to the
        // base-class method named after its panel; adding a panel means adding a lookup above and
        // a block like these.
        if (panelNight != null) {
            panelNight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelNightClicked();
                }
            });
        }
        if (panelMorning != null) {
            panelMorning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelMorningClicked();
                }
            });
        }
        if (panelReading != null) {
            panelReading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelReadingClicked();
                }
            });
        }
        if (panelDancing != null) {
            panelDancing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelDancingClicked();
                }
            });
        }
        if (panelStars != null) {
            panelStars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelStarsClicked();
                }
            });
        }
        if (panelRomantic != null) {
            panelRomantic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelRomanticClicked();
                }
            });
        }
        if (panelRainbow != null) {
            panelRainbow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelRainbowClicked();
                }
            });
        }
        if (panelFlashing != null) {
            panelFlashing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelFlashingClicked();
                }
            });
        }
        if (panelBreathing != null) {
            panelBreathing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LightEffectActivity_.this.panelBreathingClicked();
                }
            });
        }
        // init runs last, so every field above has already been assigned when it reads them.
        init();
    }

    /**
     * Extends the library's ActivityIntentBuilder with this class as the target. At most one of
     * the two fragment fields is set, by whichever constructor ran.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            // With a plain context no fragment is kept, so startForResult falls through to the
            // activity or context branch.
            super(context, LightEffectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LightEffectActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LightEffectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks in order: support fragment, platform fragment, activity context, then any
            // other context. The first three start for a result routed to the fragment or
            // activity; the last cannot, so requestCode is dropped there.
            if (fragmentSupport_ != null) {
                // This call passes no options, so lastOptions is not used on the support-fragment
                // path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A context that is not an activity, such as an application context, gets a plain
                // start with no result.
                context.startActivity(intent, lastOptions);
            }
            // The returned starter wraps the same context that started the activity.
            return new PostActivityStarter(context);
        }

    }

}
