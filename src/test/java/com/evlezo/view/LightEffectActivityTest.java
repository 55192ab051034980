/*
 * Checks the light-effect screen's nine mode panels against a connected lamp helper. A click on a
 * panel sends that panel's light mode to the lamp, and moves the badge so that only the panel
 * clicked last shows it.
 */
package com.evlezo.view;

import android.os.Looper;

import com.evlezo.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightEffectActivityTest {

    @Test
    public void panelClickSendsItsModeAndBadgesOnlyThatPanel() throws Exception {
        Lamp lamp = Lamp.connected();
        LightEffectActivity_ screen = Robolectric.buildActivity(LightEffectActivity_.class).setup().get();
        // Lets work posted during setup finish before the panels are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        lamp.frames();

        // Clicks two panels, so the badge checks below also prove that the second click clears the
        // first panel's badge.
        screen.findViewById(R.id.panelNight).performClick();
        screen.findViewById(R.id.panelReading).performClick();

        // payload byte 5: light mode 10 (reading) in the low nibble, no sound mode
        assertEquals(10, lamp.last(0x28)[8]);
        // Lists all nine panel ids, so the loop can check both that Reading shows the badge and
        // that no other panel does.
        int[] panels = {R.id.panelNight, R.id.panelMorning, R.id.panelReading, R.id.panelDancing, R.id.panelStars,
                R.id.panelRomantic, R.id.panelRainbow, R.id.panelFlashing, R.id.panelBreathing};
        for (int id : panels) {
            BGABadgeImageView panel = (BGABadgeImageView) screen.findViewById(id);
            // Expects true only for Reading and false for every other panel, Night included, even
            // though Night was badged first.
            assertEquals(id == R.id.panelReading, panel.isShowBadge());
        }
    }
}
