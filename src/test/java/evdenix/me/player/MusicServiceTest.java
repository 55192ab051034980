/*
 * Tests MusicService against songs from the Songs fixture and Robolectric's MediaPlayer shadow,
 * which takes each media length from the song's fourth element. It covers which state changes are
 * broadcast and how they set or clear an alarm, moving on after a completion and stopping on an
 * error, single and cycle orders, and the two alarm start actions. It also covers releasing the
 * player on destroy and playing with no songs. Time is advanced by idling the main looper for set
 * milliseconds, which also advances the shadow player.
 */
package evdenix.me.player;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MusicService's state rules, the play orders and the MediaPlayer events. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Each row is {id, title, artist, duration in ms}. The durations 3000, 2000 and 4000 set how
     * long each file plays under the shadow player.
     */
    private static final Object[] ALPHA = {1L, "Alpha", "Ann", 3000};
    private static final Object[] BETA = {2L, "Beta", "Bob", 2000};
    private static final Object[] GAMMA = {3L, "Gamma", "Cy", 4000};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSongs() throws Exception {
        Songs.forget();
    }

    @Test
    public void stateIsBroadcastOnlyWhenItChangesAndArmsTheAutoDisconnect() throws Exception {
        Songs.install(ALPHA);
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        music.setMusicInfo(music.getMusicList().get(0));

        // State 2 sets an alarm, 3 clears it and 1 sets it again. The repeated 2 and 3 and the 7
        // must send no broadcast, so the log holds only 2, 3 and 1.
        music.setState(2);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        music.setState(2);
        music.setState(3);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        music.setState(3);
        music.setState(7);
        music.setState(1);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(1, music.getState());

        // Gathers the EXTRA_NEW_STATE of each ACTION_NEW_STATE broadcast in send order. A value of
        // -1 would mean a broadcast carried no state.
        List<Integer> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MusicIntentKey.ACTION_NEW_STATE.equals(intent.getAction())) {
                sent.add(intent.getIntExtra(MusicIntentKey.EXTRA_NEW_STATE, -1));
            }
        }
        assertEquals(Arrays.asList(2, 3, 1), sent);
    }

    @Test
    public void completionPlaysTheNextSongAndAnErrorStops() throws Exception {
        Songs.install(ALPHA, BETA);
        // Beta's file gets a 2000 ms media info that raises error (1, -1004) at 500 ms.
        // Registering it after install overrides the plain entry the fixture added for the same
        // path.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(2000, 0);
        broken.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Songs.path(BETA)), broken);
        MusicService music = Robolectric.buildService(MusicService.class).create().get();

        music.play(null);
        assertEquals("Alpha", music.getLastMusicInfo().getTitle());
        assertTrue(music.isPlaying());
        // After 1000 ms, the shadow player reports position 1000 in Alpha.
        idleFor(1000);
        assertEquals(1000, music.getPosition());

        // The extra 2100 ms brings the total to 3100 ms, past Alpha's 3000 ms end, so completion
        // has moved on to Beta. The next 600 ms passes Beta's error at 500 ms, which must stop
        // playback.
        idleFor(2100);
        assertEquals("Beta", music.getLastMusicInfo().getTitle());
        assertTrue(music.isPlaying());
        idleFor(600);
        assertFalse(music.isPlaying());
        assertEquals(Playback.STATE_STOPPED, music.getState());
    }

    @Test
    public void singleOrderRepeatsTheSongAndPausedSkipsOnlySelect() throws Exception {
        Songs.install(ALPHA, BETA, GAMMA);
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // ACTION_SINGLE switches to single order, where skipToNext keeps Alpha selected.
        app.sendBroadcast(new Intent(MusicIntentKey.ACTION_SINGLE));
        idle();
        music.skipToNext();
        assertEquals("Alpha", music.getLastMusicInfo().getTitle());

        music.play(music.getLastMusicInfo());
        // 3500 ms is past Alpha's 3000 ms length. In single order Alpha restarts, so the position
        // is 3500 - 3000 = 500.
        idleFor(3500);
        assertEquals("Alpha", music.getLastMusicInfo().getTitle());
        assertTrue(music.isPlaying());
        assertEquals(500, music.getPosition());
        music.skipToPrevious();
        assertEquals("Alpha", music.getLastMusicInfo().getTitle());

        // Cycle order again; while paused next and previous move the selection without playing.
        app.sendBroadcast(new Intent(MusicIntentKey.ACTION_CYCLE));
        idle();
        music.pause();
        // Previous from Alpha wraps to Gamma. The two nexts then go from Gamma to Alpha to Beta.
        music.skipToPrevious();
        assertEquals("Gamma", music.getLastMusicInfo().getTitle());
        assertFalse(music.isPlaying());
        music.skipToNext();
        music.skipToNext();
        assertEquals("Beta", music.getLastMusicInfo().getTitle());
        assertFalse(music.isPlaying());
    }

    @Test
    public void alarmStartPlaysTheChosenSongOnRepeat() throws Exception {
        Songs.install(ALPHA, BETA);
        Intent alarm = new Intent(app, MusicService.class).setAction("me.evdenix.medionled.actions.ACTION_ALARM_PLAY_MUSIC");
        MusicService music = Robolectric.buildService(MusicService.class,
                alarm.putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID", 2L)).create().startCommand(0, 1).get();
        assertEquals("Beta", music.getLastMusicInfo().getTitle());
        assertTrue(music.isPlaying());
        assertEquals(MusicService.Order.SINGLE, music.getOrder());

        // The same intent is reused with id 9, which no song has, so nothing is selected and
        // nothing plays.
        MusicService other = Robolectric.buildService(MusicService.class,
                alarm.putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID", 9L)).create().startCommand(0, 1).get();
        assertNull(other.getLastMusicInfo());
        assertFalse(other.isPlaying());
    }

    @Test
    public void destroyReleasesThePlayerAndDropsThePendingSleepStop() throws Exception {
        Songs.install(ALPHA);
        // Asks for playback to stop 1000 ms from now.
        Intent sleep = new Intent(app, MusicService.class).setAction("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC_AT_TIME")
                .putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_STOP_MUSIC_AT_TIME", System.currentTimeMillis() + 1000);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, sleep).create().startCommand(0, 1);
        MusicService music = controller.get();
        music.play(null);
        assertTrue(music.isPlaying());

        controller.destroy();
        assertFalse(music.isPlaying());
        // Broadcasts sent before destroy are cleared, so the check below sees only what comes
        // after the stop time.
        shadowOf(app).clearBroadcastIntents();
        // 2000 ms passes the stop time set 1000 ms ahead. After destroy, nothing may be broadcast
        // by then.
        idleFor(2000);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void playWithNoSongsSaysSo() throws Exception {
        // With no arguments, install leaves an empty audio table.
        Songs.install();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.play(null);
        assertEquals("No music to play", ShadowToast.getTextOfLatestToast());
        assertFalse(music.isPlaying());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by ms and runs the work due in that time, which also moves
     * the shadow MediaPlayer's playback forward.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
