/*
 * Subclass that carries out the injection requested by HomeActivity's annotations. onCreate
 * installs its own view-change notifier, runs init_ to fill the preferences, the alarm manager,
 * the intent extras and the saved state before super.onCreate, then puts the previous notifier
 * back. The setContentView call that follows triggers onViewChanged, which binds the views and
 * calls init. It also saves isLaunching, re-reads extras on setIntent and routes player results.
 * IntentBuilder_ builds and starts intents that target this class.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlezo.component.preferences.AppPreferences_;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_ extends HomeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the isLaunching builder method, injectExtras_ and the saved-state bundle.
     */
    public final static String IS_LAUNCHING_EXTRA = "isLaunching";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier while init_ runs makes the listener registration land on this
        // activity's own notifier; restoring it afterwards leaves the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after super.onCreate; the overridden setContentView fires onViewChanged, so
        // init runs with every view field already set.
        setContentView(R.layout.activity_home);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException only
        // where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        appPreferences = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        alarmManager = ((AlarmManager) getSystemService(ALARM_SERVICE));
        // Extras are read before saved state, so on recreation the saved isLaunching (false once
        // init has run) overrides the true value in the original intent.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content again re-binds the views
        // and runs init again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        panelRoot = hasViews.internalFindViewById(R.id.panelRoot);
        rcvDrawer = hasViews.internalFindViewById(R.id.rcvDrawer);
        panelContent = hasViews.internalFindViewById(R.id.panelContent);
        rgpTabs = hasViews.internalFindViewById(R.id.rgpTabs);
        rbnControl = hasViews.internalFindViewById(R.id.rbnControl);
        rbnMusic = hasViews.internalFindViewById(R.id.rbnMusic);
        rbnShake = hasViews.internalFindViewById(R.id.rbnShake);
        panelDesktop = hasViews.internalFindViewById(R.id.panelDesktop);
        // init runs last, after all view fields are assigned.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // If there are no extras or no such key, isLaunching keeps its current value, which is
        // false by default.
        if (extras_ != null) {
            if (extras_.containsKey(IS_LAUNCHING_EXTRA)) {
                isLaunching = extras_.getBoolean(IS_LAUNCHING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Updates isLaunching from the new intent; init is not run again here.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isLaunching", isLaunching);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation; getBoolean returns false when the key is absent.
        if (savedInstanceState == null) return;
        isLaunching = savedInstanceState.getBoolean("isLaunching");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_PLAYER is dispatched; other codes, REQUEST_SEARCH included, go only to
        // super.
        if (requestCode == REQUEST_PLAYER) {
            resultPlayer(resultCode, data);
            return ;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: support fragment, then platform fragment, then an Activity context; any
            // other context uses plain startActivity, which drops requestCode so no result comes
            // back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

        public IntentBuilder_ isLaunching(boolean isLaunching) {
            // Sets the extra that injectExtras_ reads back.
            return super.extra("isLaunching", isLaunching);
        }

    }

}
