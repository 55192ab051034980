/*
 * Drives PlayerActivity_ against a real MusicService bound through the shadow application, with
 * three songs from the Songs helper. Each click helper idles the main looper, so the screen's
 * posted updates are applied before text and icons are read. The controller is kept so that one
 * test can take the screen through pause, stop and destroy. Tests cover playback buttons, the
 * order button, the seek and volume bars, the list button and the music-light toggle sent to a
 * connected lamp helper.
 */
package com.evlezo.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlezo.Lamp;
import com.evlezo.bluetooth.data.LightData;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import evdenix.me.player.MusicService;
import evdenix.me.player.Songs;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen's controls, on the bound music service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService music;
    private ActivityController<PlayerActivity_> controller;
    private PlayerActivity_ player;

    @Before
    public void setUp() throws Exception {
        // The disk turns forever, and each idle() would run its frames for half a minute.
        ValueAnimator.setDurationScale(0f);
        // Beta runs 3723000 ms, which is 62 min 3 s. It checks that minutes do not roll into
        // hours: 62:03.
        Songs.install(new Object[]{1L, "Alpha", "Ann", 185000}, new Object[]{2L, "Beta", "Bob", 3723000},
                new Object[]{3L, "Gamma", "Cy", 90000});
        music = Robolectric.buildService(MusicService.class).create().get();
        // Has to be registered before the activity is built, because setup() is when the screen
        // binds to the service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));
        // The controller is kept in a field so that closedPlayerStopsTurningTheDisk can finish the
        // lifecycle.
        controller = Robolectric.buildActivity(PlayerActivity_.class).setup();
        player = controller.get();
        idle();
    }

    @After
    public void forgetSongs() throws Exception {
        Songs.forget();
    }

    @Test
    public void playPauseNextPreviousShowTheSong() {
        // Before anything plays, the name is empty and the full time is zero.
        assertEquals("", text(R.id.txvName));
        assertEquals("00:00", text(R.id.txvFullTime));

        // The first press with nothing chosen starts the first song in the library.
        click(R.id.btnPlay);
        assertEquals("Alpha", text(R.id.txvName));
        assertEquals("Ann", text(R.id.txvArtist));
        assertEquals("03:05", text(R.id.txvFullTime));
        assertEquals(R.drawable.ic_player_pause, icon(R.id.btnPlay));
        // The elapsed time ticks once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2500 ms gives two whole one-second ticks, so 00:02.
        assertEquals("00:02", text(R.id.txvElapseTime));

        click(R.id.btnNext);
        assertEquals("Beta", text(R.id.txvName));
        assertEquals("62:03", text(R.id.txvFullTime));
        // Moving to the next song resets the elapsed time, and playback continues.
        assertEquals("00:00", text(R.id.txvElapseTime));
        assertTrue(music.isPlaying());
        click(R.id.btnPrev);
        // Two steps back from Beta go to Alpha and then wrap to the last song, Gamma.
        click(R.id.btnPrev);
        assertEquals("Gamma", text(R.id.txvName));

        click(R.id.btnPlay);
        // Play pressed while playing pauses.
        assertFalse(music.isPlaying());
        assertEquals(R.drawable.ic_player_play, icon(R.id.btnPlay));
    }

    @Test
    public void closedPlayerStopsTurningTheDisk() {
        // Turns animation back on, so the disk actually rotates in this test.
        ValueAnimator.setDurationScale(1f);
        View disk = player.findViewById(R.id.imvDisk);
        player.findViewById(R.id.btnPlay).performClick();
        // Frame by frame, as idle() would run the turn through.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Takes the screen through its whole shutdown. Its rotation animation must not keep
        // changing the view afterwards.
        controller.pause().stop().destroy();
        float angle = disk.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The angle read after destroy must be exactly the same a second later.
        assertEquals(angle, disk.getRotation(), 0f);
    }

    @Test
    public void songBeforeTheServiceConnectsIsLeftToTheConnection() {
        // This second screen cannot bind, so it never learns the service's state.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        // Starts playback on the service directly, bypassing the screen.
        music.play(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The unconnected screen must still show no song and the play icon. Updating it is left to
        // the connection.
        assertEquals("", text(R.id.txvName));
        assertEquals(R.drawable.ic_player_play, icon(R.id.btnPlay));
    }

    @Test
    public void orderButtonCyclesCycleShuffleSingle() {
        // The first state is cycle; each press then moves cycle, shuffle, single and back to
        // cycle, in both the service and the icon.
        assertEquals(R.drawable.ic_player_order_cycle, icon(R.id.btnOrder));
        click(R.id.btnOrder);
        assertEquals(MusicService.Order.SHUFFLE, music.getOrder());
        assertEquals(R.drawable.ic_player_order_shuffle, icon(R.id.btnOrder));
        click(R.id.btnOrder);
        assertEquals(MusicService.Order.SINGLE, music.getOrder());
        assertEquals(R.drawable.ic_player_order_single, icon(R.id.btnOrder));
        click(R.id.btnOrder);
        assertEquals(MusicService.Order.CYCLE, music.getOrder());
        assertEquals(R.drawable.ic_player_order_cycle, icon(R.id.btnOrder));
    }

    @Test
    public void seekBarsMoveThePositionAndTheVolume() {
        click(R.id.btnPlay);
        // Play and then pause, so the position set below does not move on before it is read.
        click(R.id.btnPlay);
        SeekBar elapse = (SeekBar) player.findViewById(R.id.skbElapse);
        // Progress 50 moves to 92500 ms, half of Alpha's 185000 ms. 92.5 s is shown as 01:32, with
        // the part second dropped.
        shadowOf(elapse).getOnSeekBarChangeListener().onProgressChanged(elapse, 50, true);
        idle();
        assertEquals(92500, music.getPosition());
        assertEquals("01:32", text(R.id.txvElapseTime));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) player.findViewById(R.id.skbVolume);
        // The volume bar maps progress straight to the music stream's volume, so 3 becomes 3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A volume change made outside the screen is picked up from this broadcast, and the bar
        // follows it to 5.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertEquals(5, volume.getProgress());
    }

    @Test
    public void listButtonReturnsOk() {
        // The list button closes the player with RESULT_OK.
        click(R.id.btnList);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }

    @Test
    public void musicLightSendsTheLightModeToTheLamp() throws Exception {
        Lamp lamp = Lamp.connected();
        lamp.frames();
        CheckBox light = (CheckBox) player.findViewById(R.id.btnMusicLight);
        light.performClick();
        assertTrue(light.isChecked());
        // Only the low nibble of byte 8 is checked: 12 with the music light on, 0 with it off.
        assertEquals(12, lamp.last(LightData.CMD)[8] & 0x0f);
        light.performClick();
        assertFalse(light.isChecked());
        assertEquals(0, lamp.last(LightData.CMD)[8] & 0x0f);
    }

    /**
     * Clicks and then drains the main looper, so listeners' posted work is done before the test
     * reads the screen.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the button's current drawable was loaded from, so icons can be
     * compared by id.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
