/*
 * Checks that the Devices entry on the More screen opens DevicesActivity_.
 */
package com.evlezo.view;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void devicesEntryOpensDevicesScreen() {
        MoreActivity_ more = Robolectric.buildActivity(MoreActivity_.class).setup().get();
        more.findViewById(me.evdenix.medionled.R.id.txvDevices).performClick();
        // Runs whatever the click posted before the test reads the started-activity queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DevicesActivity_.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
