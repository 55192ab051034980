/*
 * Checks that the sound effect screen, opened from the player's right action button, sends the
 * chosen sound mode to the lamp. The music service is bound in-process as in the other screen
 * tests. The static selection is reset first so that a value left by an earlier test cannot change
 * the frame.
 */
package com.evlezo.view;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evlezo.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evdenix.me.player.MusicService;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectActivityTest {

    @Test
    public void panelFromThePlayerSendsTheSoundMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));
        // the selection is a static field that outlives a screen
        SoundEffectActivity.position = SoundEffectActivity.POSITION_NONE;
        Lamp lamp = Lamp.connected();
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        // Runs the work the player posted while starting, before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.imbActionRight).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        // The screen is built from the intent the player started, so it opens the way the app
        // opens it.
        SoundEffectActivity_ screen = Robolectric.buildActivity(SoundEffectActivity_.class, next).setup().get();
        lamp.frames();
        screen.findViewById(R.id.panelJazz).performClick();

        // payload byte 5: sound mode 2 (jazz) in the high nibble
        assertEquals(0x20, lamp.last(0x28)[8]);
    }
}
