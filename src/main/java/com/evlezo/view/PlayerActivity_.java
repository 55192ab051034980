/*
 * Subclass of PlayerActivity that does the wiring its annotations ask for: it fetches the
 * AudioManager, registers two broadcast receivers, finds each view by id, attaches the click
 * listeners and then calls init. onCreate installs its own OnViewChangedNotifier while init_
 * registers this activity, then restores the previous one. setContentView then inflates the layout
 * and fires onViewChanged, so views are looked up only after inflation and init runs with every
 * field set. IntentBuilder_ and the static intent methods build intents that open this screen from
 * a context or a fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerActivity_ extends PlayerActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier for this instance only. setContentView uses it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();

    /**
     * Both player actions share this filter and go to receive, which tells them apart by action.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver receiveReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receive(intent);
        }
    };

    /**
     * The volume broadcast gets its own receiver, which forwards to receiveVolumeChange.
     */
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver receiveVolumeChangeReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiveVolumeChange(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers through the static notifier, so this instance's notifier is swapped in
        // around it and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the override below turns it into a view lookup and the call
        // to init.
        setContentView(R.layout.activity_player);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A view of the wrong type throws ClassCastException at the cast in
        // onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Taken from the application context rather than from this activity.
        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_NEW_SONG");
        intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_NEW_STATE");
        intentFilter2_.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(receiveReceiver_, intentFilter1_);
        registerReceiver(receiveVolumeChangeReceiver_, intentFilter2_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so any later call repeats the view
        // lookup and calls init again.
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
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in init_.
        unregisterReceiver(receiveReceiver_);
        unregisterReceiver(receiveVolumeChangeReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        imbActionRight = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionRight));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        txvName = ((TextView) hasViews.internalFindViewById(R.id.txvName));
        txvArtist = ((TextView) hasViews.internalFindViewById(R.id.txvArtist));
        skbVolume = ((SeekBar) hasViews.internalFindViewById(R.id.skbVolume));
        imvDisk = ((ImageView) hasViews.internalFindViewById(R.id.imvDisk));
        imvNeedle = ((ImageView) hasViews.internalFindViewById(R.id.imvNeedle));
        btnMusicLight = ((CheckBox) hasViews.internalFindViewById(R.id.btnMusicLight));
        txvElapseTime = ((TextView) hasViews.internalFindViewById(R.id.txvElapseTime));
        skbElapse = ((SeekBar) hasViews.internalFindViewById(R.id.skbElapse));
        txvFullTime = ((TextView) hasViews.internalFindViewById(R.id.txvFullTime));
        btnOrder = ((ImageButton) hasViews.internalFindViewById(R.id.btnOrder));
        btnPrev = ((ImageButton) hasViews.internalFindViewById(R.id.btnPrev));
        btnPlay = ((ImageButton) hasViews.internalFindViewById(R.id.btnPlay));
        btnNext = ((ImageButton) hasViews.internalFindViewById(R.id.btnNext));
        btnList = ((ImageButton) hasViews.internalFindViewById(R.id.btnList));

        // A listener is attached only when its view was found, so a missing button never calls its
        // handler.
        if (imbActionRight != null) {
            imbActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.imbActionRightClicked();
                }
            });
        }

        if (imbActionLeft != null) {
            imbActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.imbActionLeftClicked();
                }
            });
        }
        if (btnPlay != null) {
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.btnPlayClicked();
                }
            });
        }
        if (btnOrder != null) {
            btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.btnOrderClicked();
                }
            });
        }
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.btnPrevClicked();
                }
            });
        }
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.btnNextClicked();
                }
            });
        }
        if (btnList != null) {
            btnList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.btnListClicked();
                }
            });
        }
        if (btnMusicLight != null) {
            btnMusicLight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerActivity_.this.btnMusicLightClicked();
                }
            });
        }
        // Called last, when every view field and listener is in place.
        init();
    }

    /**
     * Remembers which fragment, if any, started it, so the result goes back to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<PlayerActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlayerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlayerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PlayerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it uses a
                        // plain start and requestCode goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }

    /**
     * Each overload wraps its argument in a new builder that targets this screen.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

}
