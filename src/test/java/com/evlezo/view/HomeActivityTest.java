/*
 * Tests the home screen's navigation under Robolectric: the launching flag, the tabs that swap
 * fragments into panelContent by tag, the drawer rows, restoring defaults, the drawer's effect on
 * the left action icon, and the back button. Setup binds a real MusicService so the home screen
 * can connect to it. The helpers build the activity, idle the main looper, find the shown fragment
 * and tap drawer rows with raw touches. A small Host subclass of BaseHostActivity checks back
 * handling when the first fragment goes on the back stack.
 */
package com.evlezo.view;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.Lamp;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.CustomLightMode;
import com.evlezo.db.DAO;
import com.evlezo.utils.AlarmSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.component.BaseHostActivity;
import evdenix.me.player.MusicService;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;

    @Before
    public void bindMusicService() {
        app = RuntimeEnvironment.getApplication();
        // Binding from the home screen is answered with this service's binder.
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));
    }

    private HomeActivity_ home(boolean launching) {
        // With isLaunching true the screen starts the search screen for a result, as
        // firstLaunchAsksSearchForResult checks.
        Intent intent = HomeActivity_.intent(app).isLaunching(launching).get();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, intent).setup().get();
        // Idles the main looper so posted work, such as fragment transactions, has run before the
        // test looks at the screen.
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so computeScroll is called as a frame would. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms, about 1.6 s of simulated frames, give the slide time to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static Fragment shown(HomeActivity_ home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.panelContent);
    }

    private static void tapRow(HomeActivity_ home, int position) {
        // Opened without animation so the drawer rows are laid out at once.
        home.panelRoot.openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView rv = home.rcvDrawer;
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the row's centre, a short tap that the list turns
        // into a row click.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void firstLaunchAsksSearchForResult() {
        HomeActivity_ home = home(true);
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity2_.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(HomeActivity.REQUEST_SEARCH, search.requestCode);
    }

    @Test
    public void tabsSwitchFragmentsAndReuseThemByTag() {
        HomeActivity_ home = home(false);
        // When not launching, no other screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
        Fragment control = shown(home);
        assertTrue(control instanceof ControlFragment_);
        // The control fragment's view is the panel's first child.
        assertSame(control.getView(), home.panelContent.getChildAt(0));

        home.rbnMusic.performClick();
        assertTrue(shown(home) instanceof MusicFragment_);
        home.rbnShake.performClick();
        assertTrue(shown(home) instanceof ShakeFragment_);
        // The panel keeps a single child: switching tabs replaces the shown view instead of
        // stacking views.
        assertEquals(1, home.panelContent.getChildCount());

        home.rbnControl.performClick();
        // Returning to the control tab reuses the same fragment instance, found again by its tag.
        assertSame(control, shown(home));
        assertSame(control.getView(), home.panelContent.getChildAt(0));
        // Switching to the tab already shown leaves the fragment attached and its view in place.
        home.transFragment("control");
        assertFalse(control.isDetached());
        assertSame(control.getView(), home.panelContent.getChildAt(0));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        HomeActivity_ home = home(false);
        // Rows 0 to 3 are search, the user guide, restore defaults (confirmed in a dialog) and
        // more.
        tapRow(home, 0);
        assertEquals(SearchActivity2_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapRow(home, 1);
        assertEquals(UserGuideActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapRow(home, 2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.restoreDefaultWarning), dialog.getContentView().getText().toString());
        // The dialog is declined with the negative button, so nothing is restored before the next
        // row is tapped.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        tapRow(home, 3);
        assertEquals(MoreActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreDefaultsClearsAlarmsRecordsAndSettings() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long inAnHour = System.currentTimeMillis() + 3600000L;
        // A one-off alarm an hour ahead plus the sleep-timeout alarm make the two scheduled alarms
        // checked below.
        new AlarmSettingManager(app).setAlarm(inAnHour, 0, 5L, "song", 2);
        alarms.set(AlarmManager.RTC_WAKEUP, inAnHour, SleepAssistantActivity.getSleepTimeoutPI(app));
        CustomLightMode mode = new CustomLightMode();
        mode.setMode(8);
        mode.save();
        // A stored connection record and the last connected device, both expected to be cleared.
        DAO.updateConnectedDeviceInfo(Lamp.MAC, Lamp.NAME);
        new AppPreferences_(app).lastConnectedDevice().put(Lamp.MAC);
        SoundEffectActivity.position = 2;
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        HomeActivity_ home = home(false);
        tapRow(home, 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idles so the work started by the confirmation has run before the checks.
        idle();

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(new AlarmSettingManager(app).haveNextAlarm());
        assertNull(DAO.queryCustomMode(8));
        assertNull(DAO.queryDeviceInfo(Lamp.MAC));
        assertEquals("", new AppPreferences_(app).lastConnectedDevice().get());
        assertEquals(SoundEffectActivity.POSITION_NONE, SoundEffectActivity.position);
        Intent last = null;
        // Every started service intent is drained to reach the last one, which must carry a
        // stop-music time of 0.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            last = started;
        }
        assertEquals(0, last.getLongExtra("me.evdenix.medionled.extras.EXTRA_ALARM_STOP_MUSIC_AT_TIME", -1));
    }

    @Test
    public void drawerTogglesLeftIconOnControlAndMusicTabs() {
        HomeActivity_ home = home(false);
        final int[] events = new int[2];
        // Counts open and close events to check that each drawer change is reported once per tab.
        home.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                events[0]++;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                events[1]++;
            }
        });
        for (int tab = 0; tab < 2; tab++) {
            if (tab == 1) {
                home.rbnMusic.performClick();
            }
            // The left action button lives in each tab's fragment view, so it is looked up again
            // after the tab switch.
            ImageButton left = shown(home).getView().findViewById(R.id.imbActionLeft);
            home.panelRoot.openDrawer(GravityCompat.START, false);
            idle();
            assertEquals(tab + 1, events[0]);
            // While the drawer is open the left icon is the back arrow, and closing it restores
            // the drawer icon.
            assertEquals(R.drawable.ic_action_back2_selector, shadowOf(left.getDrawable()).getCreatedFromResId());
            home.panelRoot.closeDrawer(GravityCompat.START, false);
            idle();
            assertEquals(tab + 1, events[1]);
            assertEquals(R.drawable.ic_action_drawer_selector, shadowOf(left.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void backClosesDrawerThenQuitsOnSecondPressWithin1500ms() {
        HomeActivity_ home = home(false);
        home.panelRoot.openDrawer(GravityCompat.START, false);
        idle();
        home.onBackPressed();
        // Closing with back animates, so settle runs the slide until the drawer reports closed.
        settle(home.panelRoot);
        assertFalse(home.panelRoot.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());

        // With the drawer closed, the first press only shows the quit hint toast; the next press
        // within 1500 ms finishes the screen.
        home.onBackPressed();
        assertEquals(home.getString(R.string.moreClickQuit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** A host whose first fragment goes on the back stack. */
    public static class Host extends BaseHostActivity {
        @Override
        public int getContainerId() {
            // Fragments go straight into the activity's content view.
            return android.R.id.content;
        }

        @Override
        public BaseFragment createFragment(String tag) {
            // Every tag gets a plain BaseFragment.
            return new BaseFragment();
        }
    }

    @Test
    public void backPopsAFirstFragmentKeptOnTheBackStackThenCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Passing true puts this first fragment on the back stack, so the first back pops it and
        // only the second finishes the activity.
        host.transFragment("first", true);
        host.onBackPressed();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("first"));
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
