/*
 * Checks that a boot broadcast schedules the alarm again from the stored alarm preferences, at the
 * stored time and with the stored colour position.
 */
package com.evlezo.component;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evlezo.Alarms;
import com.evlezo.component.preferences.AlarmPreferences_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evlezo.Alarms.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootRearmsTheStoredAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // what the alarm screen stored before the phone restarted, with no alarm left scheduled
        long at = today(2, 7, 0);
        // Week setting 0 makes it one-shot; colour position 2 should travel onto the ring intent.
        new AlarmPreferences_(app).edit().nextAlarmMillis().put(at).weekSetting().put(0)
                .id().put(0L).musicName().put("Default").colorPosition().put(2).apply();
        assertNull(Alarms.scheduled(Alarms.CONTENT));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers the broadcast when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        Intent ring = shadowOf(Alarms.scheduled(Alarms.CONTENT).operation).getSavedIntent();
        // The rescheduled alarm keeps the stored millis exactly.
        assertEquals(at, Alarms.scheduled(Alarms.CONTENT).getTriggerAtMs());
        assertEquals(2, ring.getIntExtra("me.evdenix.medionled.extras.EXTRA_ALARM_COLOR_POSITION", 0));
    }
}
