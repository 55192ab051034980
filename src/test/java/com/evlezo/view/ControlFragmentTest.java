/*
 * Exercises the home screen's control tab against a connected test lamp. Setup binds a real
 * MusicService, opens HomeActivity, finds the tab by its tag and reads off the lamp's frames. Each
 * test then touches the colour disk, the preset buttons, the sliders or the save dialog, and
 * inspects the frames with command byte 0x28. As the assertions read them, frame bytes 3 to 7
 * carry red, green, blue, white and yellow, and byte 10 the brightness. The tap and touch helpers
 * build raw MotionEvents so that each view's own touch code runs.
 */
package com.evlezo.view;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.Lamp;
import com.evlezo.component.AlarmReceiver;
import com.evlezo.component.widget.ColorPickerView;
import com.evlezo.db.CustomLightMode;
import com.evlezo.db.DAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdenix.me.player.MusicService;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    /**
     * The command byte at index 2 of the colour and brightness frames this tab sends.
     */
    private static final int CMD = 0x28;

    private Lamp lamp;
    private View root;

    @Before
    public void openControlTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // Makes the home screen's bindService connect to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));
        lamp = Lamp.connected();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ControlFragment control = (ControlFragment) home.getSupportFragmentManager().findFragmentByTag("control");
        root = control.getView();
        // Reads off the frames sent while the screen opened, so each test checks frames it caused.
        lamp.frames();
    }

    @Test
    public void diskCentreAndPresetColoursReachTheLamp() throws Exception {
        ColorPickerView disk = (ColorPickerView) root.findViewById(R.id.cpvDisk);
        // The fragment's own callback is kept and wrapped, so the test records the reported colour
        // while the fragment still gets every call.
        final ColorPickerView.Callback app = disk.getCallback();
        final int[] reported = new int[1];
        disk.setCallback(new ColorPickerView.Callback() {
            @Override
            public void onColorPicked(int color) {
                reported[0] = color;
                app.onColorPicked(color);
            }

            @Override
            public void onCenterClick(boolean isOn) {
                app.onCenterClick(isOn);
            }

            @Override
            public void onColorChanged(int color) {
                app.onColorChanged(color);
            }
        });
        float c = disk.getWidth() / 2f;
        // A tap 70 % of the radius above the centre, inside the colour ring rather than on the
        // centre button.
        tap(disk, c, c * 0.3f);
        byte[] frame = lamp.last(CMD);
        // Frame bytes are signed, so & 0xff turns, for example, -1 back into 255 before comparing
        // the channels.
        assertEquals(Color.red(reported[0]), frame[3] & 0xff);
        assertEquals(Color.green(reported[0]), frame[4] & 0xff);
        assertEquals(Color.blue(reported[0]), frame[5] & 0xff);

        // A tap on the exact centre sends all five channel bytes as 0.
        tap(disk, c, c);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, Arrays.copyOfRange(lamp.last(CMD), 3, 8));

        // Each row holds a button id, then the red, green, blue, white and yellow bytes its click
        // must send; every preset also sends brightness 100 in byte 10.
        int[][] presets = {
                {R.id.btnControlColor1, 0xff, 0, 0, 0, 0},
                {R.id.btnControlColor2, 0xff, 0x98, 0, 0, 0},
                {R.id.btnControlColor3, 0, 0xff, 0, 0, 0},
                {R.id.btnControlColor4, 0, 0xbc, 0xd4, 0, 0},
                {R.id.btnControlColor5, 0, 0, 0xff, 0, 0},
                {R.id.btnControlColor6, 0, 0, 0, 0, 0xff},
                {R.id.btnControlColor7, 0, 0, 0, 0xff, 0},
        };
        for (int[] p : presets) {
            root.findViewById(p[0]).performClick();
            byte[] f = lamp.last(CMD);
            for (int i = 0; i < 5; i++) {
                assertEquals(p[i + 1], f[3 + i] & 0xff);
            }
            assertEquals(100, f[10]);
        }
    }

    @Test
    public void cancelledPressInTheRingStopsSendingColours() throws Exception {
        ColorPickerView disk = (ColorPickerView) root.findViewById(R.id.cpvDisk);
        float c = disk.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The press is held with no up; after 400 ms of idle time the disk has already sent a
        // colour.
        disk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c, c * 0.3f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(lamp.last(CMD));
        // a parent takes the gesture over
        disk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, c, c * 0.3f, 0));
        // A further second of idle time after ACTION_CANCEL brings no new colour frame, showing
        // the repeated sending stopped with the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(lamp.last(CMD));
    }

    /**
     * NATIVE graphics mode makes draw render real pixels, so the two bitmaps can be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void diskLooksTheSameAfterItIsAttachedAgain() throws Exception {
        ColorPickerView disk = (ColorPickerView) root.findViewById(R.id.cpvDisk);
        float c = disk.getWidth() / 2f;
        tap(disk, c, c * 0.3f);
        Bitmap before = Bitmap.createBitmap(disk.getWidth(), disk.getHeight(), Bitmap.Config.ARGB_8888);
        disk.draw(new Canvas(before));

        ViewGroup parent = (ViewGroup) disk.getParent();
        int index = parent.indexOfChild(disk);
        // Removing and re-adding the disk at the same index detaches and re-attaches it;
        // afterwards it must draw the same pixels and still send colours on a tap.
        parent.removeView(disk);
        parent.addView(disk, index);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap after = Bitmap.createBitmap(disk.getWidth(), disk.getHeight(), Bitmap.Config.ARGB_8888);
        disk.draw(new Canvas(after));
        assertTrue(before.sameAs(after));
        tap(disk, c, c * 0.3f);
        assertNotNull(lamp.last(CMD));
    }

    @Test
    public void slidersSendBrightnessAndTemperatureAtMostEvery150ms() throws Exception {
        // Both bars stand upright, so touch maps progress to a height, not a width.
        SeekBar temper = (SeekBar) root.findViewById(R.id.vsbTemper);
        SeekBar bright = (SeekBar) root.findViewById(R.id.vsbBrightness);
        // temperature 20 is 80 % yellow; a move within 150 ms is dropped; the release always sends
        touch(temper, MotionEvent.ACTION_DOWN, 20);
        touch(temper, MotionEvent.ACTION_MOVE, 30);
        touch(temper, MotionEvent.ACTION_UP, 40);
        List<byte[]> sent = new ArrayList<>();
        // Frames for other commands are skipped by their byte 2.
        for (byte[] frame : lamp.frames()) {
            if (frame[2] == CMD) {
                sent.add(frame);
            }
        }
        assertEquals(2, sent.size());
        // Temperature 20 gives white 20 % of 255 = 51 and yellow 80 % = 204; the release at 40
        // gives 102 and 153.
        assertArrayEquals(new byte[]{51, (byte) 204}, Arrays.copyOfRange(sent.get(0), 6, 8));
        assertArrayEquals(new byte[]{102, (byte) 153}, Arrays.copyOfRange(sent.get(1), 6, 8));

        // 150 ms on, the brightness bar sends again: bright 40, white and yellow scaled to 40 %
        Thread.sleep(160);
        touch(bright, MotionEvent.ACTION_DOWN, 40);
        byte[] frame = lamp.last(CMD);
        assertEquals(40, frame[10]);
        // The last temperature, 40 (white 102, yellow 153), scaled to 40 %: 102 * 0.4 = 40.8 and
        // 153 * 0.4 = 61.2, sent as 41 and 61.
        assertArrayEquals(new byte[]{41, 61}, Arrays.copyOfRange(frame, 6, 8));
    }

    @Test
    public void saveKeepsTheCurrentValuesUnderTheChosenMode() throws Exception {
        // Preset 7 sends white 0xff with no colour, the values expected in the saved mode.
        root.findViewById(R.id.btnControlColor7).performClick();
        root.findViewById(R.id.txvSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // Row 1 of the dialog's mode list is chosen; the stored result is read back as custom mode
        // 9.
        list.getChildAt(1).performClick();
        // The negative action button stores the mode and closes the dialog here.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        CustomLightMode saved = DAO.queryCustomMode(9);
        assertEquals(0xff, saved.getWhite() & 0xff);
        assertEquals(0, saved.getYellow());
        assertEquals(100, saved.getBright());
        assertEquals(0, saved.getLightType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void centreFollowsTheOnOffBroadcast() throws Exception {
        // Delivering the sleep-timeout action to AlarmReceiver switches the disk's centre to off.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("me.evdenix.medionled.actions.ACTION_SLEEP_TIMEOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerView disk = (ColorPickerView) root.findViewById(R.id.cpvDisk);
        assertFalse(disk.isON());
        // the next centre tap turns the lamp on again
        tap(disk, disk.getWidth() / 2f, disk.getWidth() / 2f);
        byte[] f = lamp.last(CMD);
        // With the lamp off, a centre tap turns it on with white and yellow at 127 each.
        assertEquals(127, f[6] & 0xff);
        assertEquals(127, f[7] & 0xff);
    }

    /**
     * Down and up at the same point and time: a tap with no movement.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A touch on the upright bar at the height of the given progress. */
    private static void touch(SeekBar bar, int action, int progress) {
        // Progress runs from the bottom up: with height 500 and paddings of 20, the length is 460,
        // so progress 20 gives y = 500 - 20 - 92 = 388.
        int length = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() - bar.getPaddingLeft() - length * progress / 100f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0));
    }
}
