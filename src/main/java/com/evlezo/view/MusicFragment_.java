/*
 * Finishes MusicFragment's setup around the fragment lifecycle: it builds the preferences, finds
 * the views, wires the two toolbar buttons and forwards the new song broadcast to receiveNewSong.
 * During onCreate this fragment's own notifier is made current, so initFields registers the
 * fragment with it. The previous notifier is then restored. Once onCreateView has stored the view,
 * onViewCreated fires the notifier, which calls onViewChanged. That method looks each view up
 * through internalFindViewById on contentView_ and ends by calling init. The view references last
 * until onDestroyView, while the receiver lasts from onCreate to onDestroy.
 */
package com.evlezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlezo.component.preferences.AppPreferences_;
import com.youth.banner.Banner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MusicFragment that binds its views, click handlers, preferences and the new song
 * receiver. Create it directly or through builder() so that this class is instantiated.
 */
public final class MusicFragment_ extends MusicFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds this fragment as its only listener; onViewCreated fires it, and it is not shared with
     * the hosting activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards the service's global new song broadcast to receiveNewSong. It is registered with
     * the activity in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiveNewSongReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicFragment_.this.receiveNewSong(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is
        // swapped in first so that initFields registers with this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the receiver is registered below, because it adds the action to
        // intentFilter1_.
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        // A global receiver: MusicService sends the broadcast with sendBroadcast, not through the
        // local manager.
        getActivity().registerReceiver(receiveNewSongReceiver_, intentFilter1_);
        // Puts back the notifier that was current before, so objects set up later do not register
        // with this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so a lookup outside that span
        // gives null rather than failing; the null checks on the buttons rely on this.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from super takes precedence. Otherwise fragment_music is inflated unattached, and
        // the framework adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the references stops the destroyed view tree from being held.
        super.onDestroyView();
        contentView_ = null;
        barTitle = null;
        banImages = null;
        imbActionLeft = null;
        imbActionRight = null;
        edtSearch = null;
        imvTips = null;
        panelLocalMusic = null;
        panelCloudMusic = null;
        rgpMusicType = null;
        rbnLocalMusic = null;
        rbnCloudMusic = null;
        panelSearch = null;
        grvItems = null;
        panelSecondary = null;
        ptrLocalMusic = null;
        rcvLocalMusic = null;
        srvFilter = null;
    }

    private void initFields(Bundle savedInstanceState) {
        // Needs the activity, which is attached by the time onCreate runs.
        appPref = new AppPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_NEW_SONG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after contentView_ is set, so every lookup in onViewChanged searches the new
        // view. It runs again each time the view is recreated, for example on return from the back
        // stack, which rebinds the fields and calls init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        banImages = (Banner) hasViews.internalFindViewById(R.id.banImages);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
        edtSearch = (EditText) hasViews.internalFindViewById(R.id.edtSearch);
        imvTips = (View) hasViews.internalFindViewById(R.id.imvTips);
        panelLocalMusic = (View) hasViews.internalFindViewById(R.id.panelLocalMusic);
        panelCloudMusic = (View) hasViews.internalFindViewById(R.id.panelCloudMusic);
        rgpMusicType = (RadioGroup) hasViews.internalFindViewById(R.id.rgpMusicType);
        rbnLocalMusic = (RadioButton) hasViews.internalFindViewById(R.id.rbnLocalMusic);
        rbnCloudMusic = (RadioButton) hasViews.internalFindViewById(R.id.rbnCloudMusic);
        panelSearch = (ViewGroup) hasViews.internalFindViewById(R.id.panelSearch);
        grvItems = (GridView) hasViews.internalFindViewById(R.id.grvItems);
        panelSecondary = (ViewGroup) hasViews.internalFindViewById(R.id.panelSecondary);
        ptrLocalMusic = (PtrFrameLayout) hasViews.internalFindViewById(R.id.ptrLocalMusic);
        rcvLocalMusic = (RecyclerView) hasViews.internalFindViewById(R.id.rcvLocalMusic);
        srvFilter = (SearchView) hasViews.internalFindViewById(R.id.srvFilter);
        // A layout without this button leaves the field null, and then no listener is set.
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicFragment_.this.imbActionRightClicked();
                }
            });
        }

        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicFragment_.this.imbActionLeftClicked();
                }
            });
        }

        // Called last so that init sees every view field and both click listeners in place.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_PERMISSION_SETTING is handled, and it re-checks storage access.
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                resultPerMissionSetting(resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiveNewSongReceiver_);
        // The receiver is removed before the superclass call, while getActivity still gives the
        // activity it was registered with.
        super.onDestroy();
    }

    /**
     * Collects the fragment arguments and hands them to the new instance. Arguments set with
     * setArguments are kept by the framework when the fragment is recreated.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MusicFragment> {

        @Override
        public MusicFragment build() {
            // The subclass is built rather than MusicFragment, so the binding and the receiver
            // above take effect.
            MusicFragment_ fragment = new MusicFragment_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
