/*
 * Hosts the app's main screen: three tab fragments (control, music, shake) shown in panelContent
 * through the base host's transFragment and createFragment, a start-side navigation drawer filled
 * from a menu resource, and a binding to MusicService. init runs once the views are bound. It
 * starts and binds the service, wires the radio group to switch tabs and builds the drawer list.
 * When the service connects, its instance is handed to any music or shake fragment that already
 * exists under its tab tag. Back presses close the drawer first and otherwise need a second press
 * within 1500 ms to quit.
 */
package com.evlezo.view;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DAO;
import com.evlezo.utils.AlarmSettingManager;

import java.util.ArrayList;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.component.BaseHostActivity;
import evdenix.me.player.MusicService;

@EActivity(R.layout.activity_home)
public class HomeActivity extends BaseHostActivity{

    @ViewById DrawerLayout panelRoot;
    @ViewById RecyclerView rcvDrawer;
    @ViewById FrameLayout  panelContent;
    @ViewById RadioGroup   rgpTabs;
    @ViewById RadioButton  rbnControl;
    @ViewById RadioButton  rbnMusic;
    @ViewById RadioButton  rbnShake;
    @ViewById View         panelDesktop;

    @Pref     AppPreferences_ appPreferences;
    @SystemService AlarmManager alarmManager;

    /**
     * Read from the launching intent and kept in saved state; init clears it right after opening
     * the search screen, so a recreated activity restores false and does not open search a second
     * time.
     */
    @Extra @InstanceState boolean isLaunching;

    /**
     * Time of the last back press that showed the quit hint; starting at 0 makes the first press
     * always exceed the 1500 ms window and show the hint.
     */
    private long lastQuitMillis = 0;
    private DrawerAdapter drawerAdapter;



    /**
     * Stays null until onServiceConnected runs, so code that reads it early must handle null.
     */
    MusicService musicService;
    boolean isMusicConnected;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicServiceBinder)service).getService();
            isMusicConnected = true;

            // Fragments are looked up by the same tag strings passed to transFragment; a tab that
            // has not been created yet returns null and simply misses this handoff.
            MusicFragment musicFragment = (MusicFragment) getSupportFragmentManager()
                        .findFragmentByTag(TAB_MUSIC);

            if (musicFragment != null) {
                musicFragment.onConnectMusicService(musicService);
            }

            ShakeFragment shakeFragment = (ShakeFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAB_SHAKE);
            if (shakeFragment != null) {
                shakeFragment.onConnectMusicService(musicService);
            }
        }

        // Leaves musicService and isMusicConnected as they were when the connection drops.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * REQUEST_SEARCH is used for the search screen opened at launch, but only REQUEST_PLAYER has a
     * result handler in this class.
     */
    public static final int REQUEST_SEARCH = 98;
    public static final int REQUEST_PLAYER = 99;

    /**
     * These strings serve both as fragment tags and as the keys createFragment switches on, and
     * they must match the Tabs annotation.
     */
    private static final String TAB_CONTROL = "control";
    private static final String TAB_MUSIC   = "music";
    private static final String TAB_SHAKE   = "shake";


    @AfterViews
    void init() {

        Intent musicServiceIntent = new Intent(getContext(), MusicService.class);
        // Starting the service before binding keeps it running after onDestroy unbinds; a service
        // that is only bound with BIND_AUTO_CREATE stops when its last client unbinds.
        startService(musicServiceIntent);
        bindService(musicServiceIntent, conn, BIND_AUTO_CREATE);

        setUseDefaultAnimation(false);

        // The first tab is shown by calling transFragment directly rather than through a
        // checked-change event from the radio group.
        rgpTabs.setOnCheckedChangeListener(tabListener);
        transFragment(TAB_CONTROL);

        // MenuBuilder serves only as a container to inflate menu_drawers and copy its items into a
        // list; the item order sets the positions that drawerItemClickListener handles.
        MenuBuilder menu = new MenuBuilder(getContext());
        getMenuInflater().inflate(R.menu.menu_drawers, menu);

        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }

        drawerAdapter = new DrawerAdapter(R.layout.listitem_drawer_item, items);
        rcvDrawer.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvDrawer.setAdapter(drawerAdapter);
        rcvDrawer.addOnItemTouchListener(drawerItemClickListener);

        if (isLaunching) {
            // Cleared before starting the search screen so that saved state records false.
            isLaunching = false;
            SearchActivity2_.intent(getContext()).startForResult(REQUEST_SEARCH);
        }

        // Lets panelDesktop follow the drawer as it slides (see drawerListener).
        addDrawerListener(drawerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in init; the started service keeps running.
        unbindService(conn);
    }

    @Override
    public boolean onBack() {
        // Runs only when the base class does not handle the press; returning true in every case
        // marks the press as consumed.
        if (!super.onBack()) {
            if (panelRoot.isDrawerOpen(Gravity.START)) {
                panelRoot.closeDrawer(Gravity.START);
            } else {
                // Example: a press at 10000 ms shows the hint and stores 10000; a press at 11000
                // (1000 ms later) finishes; a press at 12000 instead (2000 ms later) shows the
                // hint again.
                if (System.currentTimeMillis() - lastQuitMillis > 1500) {
                    toast(R.string.moreClickQuit);
                    lastQuitMillis = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        }
        return true;
    }

    @OnActivityResult(REQUEST_PLAYER)
    void resultPlayer(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // performClick checks the music radio button, which makes tabListener switch to the
            // music tab; if that button is already checked, no change event fires and nothing
            // switches.
            rbnMusic.performClick();
        }
    }

    private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // IDs that match none of the three tabs are ignored.
            switch (checkedId) {
                case R.id.rbnControl:
                    transFragment(TAB_CONTROL);
                    break;
                case R.id.rbnMusic:
                    transFragment(TAB_MUSIC);
                    break;
                case R.id.rbnShake:
                    transFragment(TAB_SHAKE);
                    break;
            }
        }
    };

    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // slideOffset runs from 0 (closed) to 1 (open); with a 300 px drawer at 0.5,
            // panelDesktop moves to x = 150, so the content moves alongside the drawer.
            int trans = (int) (drawerView.getWidth() * slideOffset);
            panelDesktop.setX(trans);
        }
    };

    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        panelRoot.addDrawerListener(listener);
    }

    public void removeDrawerListener(DrawerLayout.DrawerListener listener) {
        panelRoot.removeDrawerListener(listener);
    }

    @Override
    public int getContainerId() {
        return R.id.panelContent;
    }


    /**
     * Returns null for any title other than the three tab keys; the Tabs annotation limits callers
     * to those keys when lint checks run.
     */
    @Override
    public BaseFragment createFragment(@Tabs String title) {
        BaseFragment fragment = null;
        switch (title) {
            case TAB_CONTROL:
                fragment = new ControlFragment_();
                break;
            case TAB_MUSIC:
                fragment = new MusicFragment_();
                break;
            case TAB_SHAKE:
                fragment = new ShakeFragment_();
                break;
        }
        return fragment;
    }

    private OnItemClickListener drawerItemClickListener = new OnItemClickListener() {

        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Positions follow the item order in menu_drawers, so reordering that menu requires
            // changing these indices.
            if (position == 0) {
                SearchActivity2_.intent(getContext()).start();
            } else if (position == 1) {
                UserGuideActivity_.intent(getContext()).start();
            } else if (position == 2) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.warning)
                        .titleGravity(GravityEnum.CENTER)
                        .content(R.string.restoreDefaultWarning)
                        .positiveText(R.string.yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // On confirming, alarms are cancelled, the sleep-timeout pending
                                // intent is cancelled, MusicService gets 0 as the stop time,
                                // custom modes and device info are cleared from the database,
                                // preferences are wiped and the static sound-effect selection is
                                // reset to -1.
                                new AlarmSettingManager(getContext()).cancelAlarm();
                                alarmManager.cancel(SleepAssistantActivity.getSleepTimeoutPI(context));
                                MusicService.startStopMusicAtTime(getContext(), 0);
                                DAO.clearCustomMode();
                                DAO.clearDeviceInfo();
                                appPreferences.clear();
                                SoundEffectActivity.position = -1;
                            }
                        })
                        .negativeText(R.string.no)
                        .show();
            } else if (position == 3) {
                MoreActivity_.intent(getContext()).start();
            }
            // Closes the drawer for every position, including while the restore dialog is still
            // showing.
            panelRoot.closeDrawers();
        }
    };


    public void showDrawer() {
        panelRoot.openDrawer(Gravity.START, true);
    }

    /**
     * Binds each menu item's icon and title into one drawer row.
     */
    private class DrawerAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

        public DrawerAdapter(int layoutResId, List<MenuItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MenuItem item) {
            helper.setImageDrawable(R.id.imvIcon, item.getIcon())
                    .setText(R.id.txvTitle, item.getTitle());
        }
    }

    /**
     * Restricts the createFragment argument to the three tab keys.
     */
    @StringDef({TAB_CONTROL, TAB_MUSIC, TAB_SHAKE})
    private @interface Tabs {}
}
