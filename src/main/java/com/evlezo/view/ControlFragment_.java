/*
 * Wires the light-control fragment's views, click handlers and on/off broadcast receiver onto
 * ControlFragment and lets callers create it through a builder that attaches arguments. In
 * onCreate the fragment registers itself with its own view-change notifier and registers the
 * receiver with LocalBroadcastManager. When the view exists, onViewCreated fires the notifier and
 * onViewChanged binds every view field, attaches click listeners that call the ControlFragment
 * handlers, and then calls init(). onDestroyView drops the view references and onDestroy
 * unregisters the receiver, so the two registration steps and their undo steps are paired across
 * the lifecycle.
 */
package com.evlezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evlezo.component.widget.ColorPickerView;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ControlFragment_
    extends ControlFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned from onCreateView; internalFindViewById searches only inside it, and it
     * is null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier; onCreate makes it the current static notifier just long enough for
     * init_ to register this fragment as its listener, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts empty and gets its single action in init_, which must run before registerReceiver in
     * onCreate or the receiver would match nothing.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards the on/off flag of each matching local broadcast to receiveLightOnOff; it is
     * registered with LocalBroadcastManager, so only broadcasts sent through that manager in this
     * process reach it.
     */
    private final BroadcastReceiver receiveLightOnOffReceiver_ = new BroadcastReceiver() {

        // Extra key read from the broadcast; it is a compile-time constant, which is why it may be
        // declared static inside the anonymous class.
        public static final String IS_ON_EXTRA = "me.evdenix.medionled.actions.EXTRA_LIGHT_ON_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras is read as an empty bundle, so a missing extra gives
            // false instead of a null dereference.
            Bundle extras_ = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            // Bundle.getBoolean falls back to false when the key is missing or holds a
            // non-boolean, so such a broadcast is handled as "off".
            boolean isOn = extras_.getBoolean(IS_ON_EXTRA);
            ControlFragment_.this.receiveLightOnOff(isOn);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before; it is put back at the end
        // of onCreate so that listeners registered later by other components do not land on this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the listener and the filter action are both in place
        // before any later step relies on them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; getActivity is non-null here because onCreate
        // runs after the fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiveLightOnOffReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins; only when it returns null is fragment_control
        // inflated, with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_control, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every bound reference lets a fragment that outlives its view, such as one on
        // the back stack, release the old hierarchy; onViewChanged binds fresh views the next time
        // onViewCreated runs.
        contentView_ = null;
        barTitle = null;
        panelSecondary = null;
        rgpControlType = null;
        rbnControlLight = null;
        rbnControlFan = null;
        txvTitle = null;
        imbActionRight = null;
        imbActionLeft = null;
        panelLightControl = null;
        panelFanControl = null;
        txvZZZ = null;
        txvTimer = null;
        txvEffect = null;
        txvSave = null;
        vsbTemper = null;
        vsbBrightness = null;
        cpvDisk = null;
        btnControlColor1 = null;
        btnControlColor2 = null;
        btnControlColor3 = null;
        btnControlColor4 = null;
        btnControlColor5 = null;
        btnControlColor6 = null;
        btnControlColor7 = null;
    }

    /**
     * Registers with whichever notifier is current, which onCreate has just set to
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("me.evdenix.medionled.actions.ACTION_LIGHT_ON_OFF");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so code in the superclass's onViewCreated still sees
        // the view fields unbound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when no view exists, so lookups made outside the
        // view's lifetime give null fields.
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }


    /**
     * Entry point for creating the fragment with arguments; build() returns the wired subclass,
     * not a plain ControlFragment.
     */
    public static ControlFragment_.FragmentBuilder_ builder() {
        return new ControlFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, while a view whose type differs
        // from the cast throws ClassCastException here.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        panelSecondary = ((ViewGroup) hasViews.internalFindViewById(R.id.panelSecondary));
        rgpControlType = ((RadioGroup) hasViews.internalFindViewById(R.id.rgpControlType));
        rbnControlLight = ((RadioButton) hasViews.internalFindViewById(R.id.rbnControlLight));
        rbnControlFan = ((RadioButton) hasViews.internalFindViewById(R.id.rbnControlFan));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionRight = ((ImageView) hasViews.internalFindViewById(R.id.imbActionRight));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        panelLightControl = hasViews.internalFindViewById(R.id.panelLightControl);
        panelFanControl = hasViews.internalFindViewById(R.id.panelFanControl);
        txvZZZ = ((TextView) hasViews.internalFindViewById(R.id.txvZZZ));
        txvTimer = ((TextView) hasViews.internalFindViewById(R.id.txvTimer));
        txvEffect = ((TextView) hasViews.internalFindViewById(R.id.txvEffect));
        txvSave = ((TextView) hasViews.internalFindViewById(R.id.txvSave));
        vsbTemper = ((VerticalSeekBar) hasViews.internalFindViewById(R.id.vsbTemper));
        vsbBrightness = ((VerticalSeekBar) hasViews.internalFindViewById(R.id.vsbBrightness));
        cpvDisk = ((ColorPickerView) hasViews.internalFindViewById(R.id.cpvDisk));
        btnControlColor1 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor1));
        btnControlColor2 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor2));
        btnControlColor3 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor3));
        btnControlColor4 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor4));
        btnControlColor5 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor5));
        btnControlColor6 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor6));
        btnControlColor7 = ((ImageButton) hasViews.internalFindViewById(R.id.btnControlColor7));
        {
            // Each listener block looks the view up again and skips ids missing from the layout;
            // the listener only delegates to the matching ControlFragment handler.
            View view = hasViews.internalFindViewById(R.id.imbActionRight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.imbActionRightClicked();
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
                        ControlFragment_ .this.imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvZZZ);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.txvZZZClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvTimer);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.txvTimerClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvEffect);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.txvEffectClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvSave);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.txvSaveClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor1Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor2Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor3Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor4Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor5);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor5Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor6);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor6Clicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnControlColor7);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ControlFragment_ .this.btnControlColor7Clicked();
                    }

                }
                );
            }
        }
        // Called last, after all fields and listeners are set, so init() may use any bound view.
        init();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate so the
        // receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiveLightOnOffReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ControlFragment_.FragmentBuilder_, ControlFragment>
    {


        /**
         * Creates the wired subclass and hands it the argument bundle collected by the builder.
         */
        @Override
        public ControlFragment build() {
            ControlFragment_ fragment_ = new ControlFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
