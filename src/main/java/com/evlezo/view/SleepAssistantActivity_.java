/*
 * Adds to SleepAssistantActivity the setup its annotations describe. Before the base onCreate
 * runs, it creates the preferences wrapper, fetches the AlarmManager system service and registers
 * for view-change notification through a notifier swapped in for that call. It then sets the
 * sleep-assistant layout. Each setContentView variant triggers onViewChanged, which binds the
 * thirteen view fields, attaches click handlers for back, cancel and OK, and calls init().
 * IntentBuilder_ opens this subclass from a Context or from either kind of Fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evlezo.component.preferences.AppPreferences_;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SleepAssistantActivity_ extends SleepAssistantActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier, installed as the current one during onCreate so that init_ registers
     * this activity with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate. The layout is set only
        // afterwards, so binding and init() run once the base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_sleep_assistant);
    }

    /**
     * Unchecked cast: a view of another class under a bound id fails at the caller's assignment,
     * and a missing id yields null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * appPref and alarmManager are both assigned before super.onCreate, so init() and the click
     * handlers can use them. The listener registration depends on the notifier installed just
     * before this call.
     */
    private void init_(Bundle savedInstanceState) {
        this.appPref = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Every overload notifies after installing the layout. A second call re-binds the views and
     * runs init() again, which reposts the countdown if a target is stored.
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
     * Only back, cancel and OK get listeners here; the wheel data and listeners are set by init().
     * init() must run after binding because it dereferences the wheels, buttons and labels without
     * null checks.
     */
    public void onViewChanged(HasViews hasViews) {
        this.barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        this.txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        this.imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        this.wpkAmPm = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkAmPm));
        this.wpkHour = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkHour));
        this.wpkMinute = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkMinute));
        this.btnCancel = ((Button) hasViews.internalFindViewById(R.id.btnCancel));
        this.btnOk = ((Button) hasViews.internalFindViewById(R.id.btnOk));
        this.txvHour = ((TextView) hasViews.internalFindViewById(R.id.txvHour));
        this.txvMin = ((TextView) hasViews.internalFindViewById(R.id.txvMin));
        this.txvSec = ((TextView) hasViews.internalFindViewById(R.id.txvSec));
        this.panelCountDown = hasViews.internalFindViewById(R.id.panelCountDown);
        this.txvTips = ((TextView) hasViews.internalFindViewById(R.id.txvTips));
        if (this.imbActionLeft != null) {
            this.imbActionLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SleepAssistantActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (this.btnCancel != null) {
            this.btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SleepAssistantActivity_.this.btnCancelClicked();
                }
            });
        }
        if (this.btnOk != null) {
            this.btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SleepAssistantActivity_.this.btnOkClicked();
                }
            });
        }
        init();
    }

    /**
     * Builder whose target is this subclass. It keeps the originating fragment, if any, so a
     * result can be returned to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SleepAssistantActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SleepAssistantActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SleepAssistantActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches through the support fragment, then the platform fragment, then an Activity
            // context. A plain Context can only start the activity without a result, so
            // requestCode is unused there.
            if (fragmentSupport_ != null) {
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
    }

}
