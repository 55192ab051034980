/*
 * Drives the music tab of HomeActivity_ against a real MusicService created by Robolectric and
 * bound through the shadow application. The song library comes from the Songs helper, filled in
 * setUp and cleared after each test. Helpers read what the list shows: rows() gives the text of
 * each title, and await() polls until a background filter publishes a list of the expected length.
 * Permission state, dialog buttons and taps are all simulated. Every check goes through the
 * visible RecyclerView rows and the service's own state.
 */
package com.evlezo.view;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import evdenix.me.player.MusicService;
import evdenix.me.player.Songs;
import in.srain.cube.views.ptr.PtrFrameLayout;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab of Home: storage permission, the local song list, its filter, refresh and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h800dp")
public class MusicFragmentTest {
    /**
     * The one permission the tab asks for before it reads local songs.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openMusicTab, so the tests can inspect what the tab asked the service to play.
     */
    private MusicService music;
    private HomeActivity_ home;

    @Before
    public void setUp() throws Exception {
        // Each song is given as id, title, artist and duration in ms. Gamma's artist "<unknown>"
        // is shown as the title alone, as the expected "Gamma" row shows.
        Songs.install(new Object[]{1L, "Alpha", "Ann", 185000}, new Object[]{2L, "Beta", "Bob", 200000},
                new Object[]{3L, "Gamma", "<unknown>", 90000});
    }

    /**
     * Must run after any permission or bind setup in a test, because building the activity is what
     * triggers the binding and the permission check.
     */
    private void openMusicTab() {
        music = Robolectric.buildService(MusicService.class).create().get();
        // Registers the service's binder, so a bindService for MusicService connects to this
        // instance. A test that declares the component unbindable overrides this.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));
        home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        idle();
        // Home opens on another tab; the music tab's fragment only starts its permission and list
        // logic once this radio button is clicked.
        home.findViewById(R.id.rbnMusic).performClick();
        idle();
    }

    @After
    public void forgetSongs() throws Exception {
        Songs.forget();
    }

    @Test
    public void asksForStorageThenListsSongsOnceGrantedInSettings() throws Exception {
        // The final single-row assertion shows that, after this call, only the song added later is
        // in the library.
        Songs.install();
        // With a rationale due, the fragment shows its own explanation dialog before asking the
        // system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        openMusicTab();
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sdPermissionRequest), rationale.getContentView().getText().toString());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must have sent the runtime request; its code and permissions are
        // reused to fake the user's answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);

        // Denied with "don't ask again": the settings dialog leads to the app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // Denied while no rationale is due counts as denied for good, which switches to the
        // settings dialog.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog never = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sdPermissionNever), never.getContentView().getText().toString());
        never.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Keeps only the low byte. The hosting activity adds the fragment's index above the
        // request code the fragment passed.
        assertEquals(MusicFragment.REQUEST_PERMISSION_SETTING, settings.requestCode & 0xff);
        // While the permission is missing, no songs are listed.
        assertEquals(0, rows().size());
        // The tab shown again, where the search box restores its empty text into the filter.
        home.findViewById(R.id.rbnControl).performClick();
        home.findViewById(R.id.rbnMusic).performClick();
        // Gives the filter's worker thread time to run before the looper is drained.
        Thread.sleep(100);
        idle();

        Songs.add(7L, "Delta", "Dora", 60000);
        shadowOf(app).grantPermissions(STORAGE);
        // Result code 0 is a cancel. The fragment must re-check the permission itself rather than
        // trust the result code, and list the songs once it is granted.
        shadowOf(home).receiveResult(settings.intent, 0, null);
        // One row is expected, Delta by Dora.
        await(1);
        assertEquals(list("Dora-Delta"), rows());
    }

    @Test
    public void listsFiltersAndRefreshesSongs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMusicTab();
        assertEquals(list("Ann-Alpha", "Bob-Beta", "Gamma"), rows());
        // Alpha's 185000 ms is 185 s, shown as minutes and seconds: 03:05.
        assertEquals("03:05", time(0));

        // Pull to refresh finds a song added since.
        Songs.add(4L, "Omega", "Ann", 1000);
        // The new song appears only after a refresh, and it is appended after the existing rows.
        pull();
        await(4);
        assertEquals(list("Ann-Alpha", "Bob-Beta", "Gamma", "Ann-Omega"), rows());

        // The filter matches the title or the artist.
        SearchView search = (SearchView) home.findViewById(R.id.srvFilter);
        // false means the query is typed but not submitted; the filter reacts to the text alone.
        search.setQuery("Ann", false);
        await(2);
        // "Ann" matches by artist, so it keeps both of Ann's songs, Alpha and Omega, in library
        // order.
        assertEquals(list("Ann-Alpha", "Ann-Omega"), rows());
        search.setQuery("Gam", false);
        // "Gam" matches Gamma's title; no artist contains it.
        await(1);
        assertEquals(list("Gamma"), rows());

        // A pull while filtered shows the new song through the filter text.
        Songs.add(5L, "Gamut", "Eve", 1000);
        pull();
        await(2);
        assertEquals(list("Gamma", "Eve-Gamut"), rows());
    }

    /**
     * Starts the pull-to-refresh animation, then steps the main looper one task at a time. Each
     * step advances the clock by 16 ms, for 100 steps or 1.6 s, so the animation frames and the
     * refresh callback run in order instead of being drained in one go.
     */
    private void pull() {
        ((PtrFrameLayout) home.findViewById(R.id.ptrLocalMusic)).autoRefresh(true);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    @Test
    public void tapOnSongPlaysItAndOpensPlayer() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMusicTab();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rcvLocalMusic);
        // Index 1 is the second child on screen, Beta by Bob.
        View row = rv.getChildAt(1);
        tap(rv, row);
        idle();

        // The tap must hand the tapped song to the service.
        assertEquals("Beta", music.getLastMusicInfo().getTitle());
        assertEquals(PlayerActivity_.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The playing row's title takes this color.
        assertEquals(0xFFFF0000, ((TextView) rv.getChildAt(1).findViewById(R.id.txvTitle)).getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(music.isPlaying());
        // After 2 s of looper time the song must still play, with at least 1900 ms reached, which
        // leaves some slack for scheduling.
        assertTrue(music.getPosition() >= 1900);
    }

    @Test
    public void tapBeforeTheServiceConnectsDoesNothing() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The bind now fails, so the fragment never gets the service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        openMusicTab();
        // Waits until all three songs are listed, so the tap lands on a real row.
        await(3);
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rcvLocalMusic);
        tap(rv, rv.getChildAt(1));
        idle();
        // Without a connection, the tap must neither open the player nor reach the service.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNull(music.getLastMusicInfo());
    }

    /**
     * Sends a down and then an up at the row's centre through the RecyclerView, 50 ms apart, so
     * the list's own touch handling sees a short tap rather than a long press.
     */
    private static void tap(RecyclerView rv, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads only the children currently attached. Rows off screen are not counted, and a child
     * without a title view is skipped.
     */
    private List<String> rows() {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rcvLocalMusic);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.txvTitle);
            if (title != null) {
                texts.add(title.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Assumes the given child index is attached; a missing child would throw.
     */
    private String time(int row) {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rcvLocalMusic);
        return ((TextView) rv.getChildAt(row).findViewById(R.id.txvTime)).getText().toString();
    }

    /** Waits (bounded) for the filter's worker thread to publish a list of the given size. */
    private void await(int count) throws InterruptedException {
        // Polls at most 300 times, 10 ms apart, about 3 s in all. On timeout it returns quietly
        // and leaves the next assertion to fail.
        for (int i = 0; i < 300 && rows().size() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        // Runs anything posted after the size matched, such as binding of the final rows.
        idle();
    }

    private static List<String> list(String... texts) {
        List<String> l = new ArrayList<>();
        for (String t : texts) {
            l.add(t);
        }
        return l;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
