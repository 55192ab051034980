/*
 * Extends SearchActivity2 to build its preferences, bind its views and clicks, listen for local
 * device-disconnected broadcasts, and pass activity and permission results on to it. onCreate
 * installs this instance's notifier and runs initFields, which registers the listener and the
 * receiver. It then calls super.onCreate, restores the previous notifier and sets the layout. Each
 * setContentView override fires the notifier, which calls onViewChanged to find views, attach
 * clicks and run init. The receiver registered in initFields is unregistered in onDestroy, and
 * IntentBuilder_ starts this activity from a context, a framework fragment or a support fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gelitenight.waveview.library.WaveView;
import com.evlezo.component.preferences.AppPreferences_;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity2_ extends SearchActivity2
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter_ = new IntentFilter();
    /**
     * Reads the device address from the extras and passes it to receiveDeviceDisconnected; an
     * intent without extras is read through an empty Bundle, so the address handed on is null
     * instead of the read failing.
     */
    private final BroadcastReceiver deviceDisconnectedReceiver_ = new BroadcastReceiver() {

        public static final String MAC_EXTRA = "me.evdenix.medionled.extras.EXTRA_DEVICE_ADDRESS";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String mac = bundle.getString(MAC_EXTRA);
            SearchActivity2_.this.receiveDeviceDisconnected(mac);
        }
    };
    /**
     * True only between handing doScanAfter23 to the permissions dispatcher and the next re-entry
     * or permission result; it tells the dispatcher's call back apart from a fresh request.
     */
    private boolean permissionDispatcherCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registerOnViewChangedListener call inside
        // initFields attach to it; the previous one is put back afterwards so other screens being
        // created keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

        // Runs after the notifier is restored; the override below notifies onViewChangedNotifier_
        // directly, so views are still bound and init runs here.
        setContentView(R.layout.activity_search);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void initFields(Bundle savedInstanceState) {
        appPref = new AppPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter_.addAction("me.evdenix.medionled.actions.ACTION_DEVICE_DISCONNECTED");
        // Registered in onCreate and paired with the unregister in onDestroy; only local
        // broadcasts carrying the device-disconnected action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceDisconnectedReceiver_, intentFilter_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so whichever one is used rebinds the view fields and runs
        // init again.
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new IntentBuilder_(fragmentSupport);
    }

    /**
     * A lookup returns null when the current layout lacks that id, so click listeners are attached
     * only to views that were found; init runs last so it sees the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
        imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
        panelTop = hasViews.internalFindViewById(R.id.panelTop);
        wave = (WaveView) hasViews.internalFindViewById(R.id.wave);
        txvSearch = (TextView) hasViews.internalFindViewById(R.id.txvSearch);
        rcvContent = (RecyclerView) hasViews.internalFindViewById(R.id.rcvContent);
        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity2_.this.imbActionLeftClicked();
                }
            });
        }

        if (txvSearch != null) {
            txvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity2_.this.txvSearchClicked();
                }
            });
        }

        init();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceDisconnectedReceiver_);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 98 goes to resultPerMissionSetting and 99 to resultBluetooth; any other
        // code is handled only by super.
        switch (requestCode) {
            case 98:
                resultPerMissionSetting(resultCode, data);
                break;
            case 99:
                resultBluetooth(resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super (SearchActivity2) hands the result to its dispatcher, once.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Clearing the flag after each result means the next doScanAfter23 call goes through the
        // permission check again.
        permissionDispatcherCalled = false;
    }

    /**
     * Alternates on the flag: a first call sets it and asks the dispatcher to check permissions;
     * if the dispatcher calls back into this method, the set flag makes it clear itself and run
     * the real scan in super, e.g. false to true (dispatch), then true to false (scan).
     */
    @Override
    void doScanAfter23() {
        if (!permissionDispatcherCalled) {
            permissionDispatcherCalled = true;
            SearchActivity2PermissionsDispatcher.doScanAfter23WithPermissionCheck(SearchActivity2_.this);
        } else {
            permissionDispatcherCalled = false;
            super.doScanAfter23();
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity2_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity2_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order is support fragment, framework fragment, then an Activity context; any
         * other context uses plain startActivity, so no result comes back for requestCode. The
         * support-fragment path leaves out lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity fragmentActivity = (Activity) context;

                ActivityCompat.startActivityForResult(fragmentActivity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
