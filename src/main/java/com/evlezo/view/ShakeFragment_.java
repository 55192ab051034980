/*
 * Extends ShakeFragment to build its preferences, inflate fragment_shake, bind views and clicks,
 * and pass activity results on. onCreate swaps in this instance's notifier while initFields
 * registers the listener, then restores the old one. onCreateView keeps the inflated root, and
 * onViewCreated fires the notifier so that onViewChanged finds views, attaches clicks and calls
 * init. onDestroyView clears the root and the view fields, and FragmentBuilder_ creates instances
 * with their arguments set.
 */
package com.evlezo.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlezo.component.preferences.AppPreferences_;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShakeFragment_ extends ShakeFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root supplied by super is kept; otherwise fragment_shake is inflated without
        // attaching, since the fragment manager adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shake, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so ShakeFragment stops its shake manager and releases the sound pool
        // while its state is intact; the view fields are then nulled so the old views are not
        // held.
        super.onDestroyView();
        contentView_ = null;
        barTitle = null;
        imbActionRight = null;
        imbActionLeft = null;
        imvShake = null;
        txvCurrent = null;
        btnSetting = null;
    }

    private void initFields(Bundle savedInstanceState) {
        // Built in onCreate, while getActivity() is attached and before init reads shakePosition.
        pref = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super so view binding and init run once the root exists, and again on
        // each new view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        imvShake = (ImageView) hasViews.internalFindViewById(R.id.imvShake);
        txvCurrent = (TextView) hasViews.internalFindViewById(R.id.txvCurrent);
        btnSetting = (Button) hasViews.internalFindViewById(R.id.btnSetting);
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShakeFragment_.this.imbActionRightClicked();
                }
            });
        }

        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShakeFragment_.this.imbActionLeftClicked();
                }
            });
        }

        if (btnSetting != null) {
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShakeFragment_.this.btnSettingClicked();
                }
            });
        }

        // init runs on every view creation, so a recreated view gets a fresh ShakeManager and
        // SoundPool after onDestroyView released the old ones.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only REQUEST_SETTING is handled here; other codes reach only super.
            case REQUEST_SETTING:
                resultSetting(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ShakeFragment> {

        @Override
        public ShakeFragment build() {
            // Returns a ShakeFragment_ so the binding above applies, with the builder's args as
            // fragment arguments.
            ShakeFragment_ fragment = new ShakeFragment_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
