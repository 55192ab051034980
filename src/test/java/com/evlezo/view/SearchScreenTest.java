/*
 * Exercises SearchActivity2_, which finds lamps and manages known ones. Classic discovery results
 * come in as ACTION_FOUND broadcasts. LE results are queued on the shadow LE scanner, and the
 * screen reads them after its 5 s classic phase. It covers filtering non-lamps, the last-connected
 * prompt, the location permission dialogs, connecting a lamp over SPP or GATT, the rename,
 * disconnect and delete row menus, and the icon change when a connection drops. Row helpers idle
 * the main looper and find view holders by adapter position. Touch helpers send real down and
 * release events, advancing the looper clock while a row is held.
 */
package com.evlezo.view;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlezo.Lamp;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdenix.me.base.component.AppApplication;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /**
     * Discovery needs this permission before the scan starts.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * MAC of a second device, used as an LE-only lamp or as a stored offline lamp, depending on
     * the test.
     */
    private static final String OTHER = "AA:BB:CC:DD:EE:02";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void stillWave() {
        // the search wave repeats forever; at scale 0 it ends at once and the clock stays put
        ValueAnimator.setDurationScale(0f);
    }

    @Test
    public void scanListsOnlyLampsAndOffersTheLastOne() throws Exception {
        shadowOf(app).grantPermissions(COARSE);
        Lamp lamp = Lamp.nearby();
        // Storing the lamp as last connected makes the screen offer it again in a prompt once it
        // is found.
        new AppPreferences_(app).lastConnectedDevice().put(Lamp.MAC);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // LE results without a device name: the name comes from the advertising record
        byte[] lampRecord = {0x02, 0x01, 0x06, 0x11, 0x09,
                'L', 'E', 'D', ' ', 'B', 'u', 'l', 'b', ' ', 'S', 'p', 'e', 'a', 'k', 'e', 'r'};
        // An advertising record whose only entry is the name "Radio", so this device must be
        // filtered out.
        byte[] otherRecord = {0x06, 0x09, 'R', 'a', 'd', 'i', 'o'};
        // The lamp record's name is what makes OTHER count as a lamp once the LE phase runs.
        leResult(adapter, OTHER, lampRecord);
        leResult(adapter, "AA:BB:CC:DD:EE:04", otherRecord);
        SearchActivity2_ act = open();
        found(lamp.device);
        BluetoothDevice speaker = adapter.getRemoteDevice("AA:BB:CC:DD:EE:05");
        shadowOf(speaker).setName("Other Speaker");
        // A named classic device that is not a lamp must not add a row.
        found(speaker);
        assertEquals(Arrays.asList("LED Bulb"), names(rv(act)));
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The prompt names the last-connected lamp found during the classic phase.
        assertEquals(app.getString(R.string.foundConnectedDevice, Lamp.NAME), prompt.getContentView().getText().toString());

        // the LE phase follows the 5 s classic phase
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        // The LE phase adds OTHER as a second lamp row and drops the Radio device.
        assertEquals(Arrays.asList("LED Bulb", "LED Bulb"), names(rv(act)));
        // Only one dialog has been shown, so the LE phase did not open the prompt again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void locationPermissionDialogs() throws Exception {
        Lamp.nearby();
        // a rationale is due: it is explained first, Allow asks the system
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        SearchActivity2_ first = open();
        // With a rationale due, the system request waits until the explanation dialog is accepted.
        assertNull(shadowOf(first).getLastRequestedPermission());
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lcPermissionRequest), rationale.getContentView().getText().toString());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(COARSE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);

        // denied for good: the settings page is offered for result 98, a grant there starts the scan
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, false);
        SearchActivity2_ act = open();
        // With no rationale due, the screen asks the system directly on opening.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        int shown = ShadowDialog.getShownDialogs().size();
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A permanent denial adds exactly one dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        MaterialDialog never = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lcPermissionNever), never.getContentView().getText().toString());
        never.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Compared without masking: the activity starts the settings page itself, so the request
        // code is unchanged.
        assertEquals(SearchActivity2.REQUEST_PERMISSION_SETTING, settings.requestCode);
        // No discovery runs while the permission is missing.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        shadowOf(app).grantPermissions(COARSE);
        // Even a cancelled result makes the screen check the permission again and start the scan
        // once it is granted.
        shadowOf(act).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(app.getString(R.string.scanning), ((TextView) act.findViewById(R.id.txvSearch)).getText().toString());
    }

    @Test
    public void tappingAFoundLampConnectsItOverSpp() throws Exception {
        shadowOf(app).grantPermissions(COARSE);
        Lamp lamp = Lamp.nearby();
        SearchActivity2_ act = open();
        found(lamp.device);

        tap(rv(act), 0);
        // The connection completes off the main thread; this polls for up to about 5 s, 500 × 10
        // ms, for the screen to finish.
        for (int i = 0; i < 500 && !act.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(act.isFinishing());
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // A successful connection stores the lamp's name under its MAC and records it as the last
        // connected device.
        assertEquals(Lamp.NAME, DAO.queryDeviceInfo(Lamp.MAC).getDeviceName());
        assertEquals(Lamp.MAC, new AppPreferences_(app).lastConnectedDevice().get());

        byte[] packet = AppApplication.getLightData(app).getPackageData();
        AppApplication.getBtHelper(app).sendData(packet);
        // Proves the stored connection is live: a packet sent through the shared helper arrives at
        // the lamp's socket.
        assertArrayEquals(packet, lamp.last(LightData.CMD));
    }

    @Test
    public void tappingABleOnlyLampConnectsItOverGatt() throws Exception {
        shadowOf(app).grantPermissions(COARSE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lamp = adapter.getRemoteDevice(OTHER);
        shadowOf(lamp).setName(Lamp.NAME);
        // An LE-only device type makes the tap go the GATT way rather than over SPP.
        shadowOf(lamp).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The record only carries flags, so the shown name has to come from the device itself.
        leResult(adapter, OTHER, new byte[]{0x02, 0x01, 0x06});
        SearchActivity2_ act = open();
        // Waits past the 5 s classic phase, so the LE result is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));

        tap(rv(act), 0);
        // The tap must have opened a GATT connection to the device; the first one is taken.
        BluetoothGatt gatt = shadowOf(lamp).getBluetoothGatts().get(0);
        BluetoothGattService svc = new BluetoothGattService(BluetoothHelper.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        svc.addCharacteristic(new BluetoothGattCharacteristic(BluetoothHelper.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Offers the service and write characteristic under the helper's UUIDs, so discovery after
        // connecting finds somewhere to write.
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).notifyConnection(OTHER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(Lamp.NAME, DAO.queryDeviceInfo(OTHER).getDeviceName());

        byte[] packet = AppApplication.getLightData(app).getPackageData();
        AppApplication.getBtHelper(app).sendData(packet);
        // Sent packets must be written to that characteristic unchanged.
        assertArrayEquals(packet, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void rowMenusRenameDisconnectAndDelete() throws Exception {
        new DeviceInfo(Lamp.MAC, null, Lamp.NAME).save();
        // The second constructor argument is the name a row shows when it is set; the first entry
        // has none, so it shows its device name.
        new DeviceInfo(OTHER, "Kitchen", Lamp.NAME).save();
        Lamp lamp = Lamp.connected();
        BluetoothHelper btHelper = AppApplication.getBtHelper(app);
        SearchActivity2_ act = open();
        RecyclerView rv = rv(act);
        assertEquals(Arrays.asList("LED Bulb", "Kitchen"), names(rv));

        // connected lamp: rename, then disconnect
        longPress(rv, 0).performIdentifierAction(R.id.miRename, 0);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Desk");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Desk", DAO.queryDeviceName(Lamp.MAC));
        // Renaming changes only the name shown; the stored device name stays the lamp's own.
        assertEquals(Lamp.NAME, DAO.queryDeviceInfo(Lamp.MAC).getDeviceName());
        assertEquals("Desk", names(rv).get(0));

        longPress(rv, 0).performIdentifierAction(R.id.miDisconnect, 0);
        // Drains the looper up to 100 times until the helper stops reporting the lamp as
        // connected.
        for (int i = 0; i < 100 && btHelper.isConnected(Lamp.MAC); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(btHelper.isConnected(Lamp.MAC));
        // The lamp's socket itself must be closed, not just the helper's state.
        assertFalse(lamp.socket.isConnected());

        // offline lamp: rename, then delete
        longPress(rv, 1).performIdentifierAction(R.id.miRename, 0);
        rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Hall");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // An offline lamp renames the same way, and its device name is also left as it was.
        assertEquals(Lamp.NAME, DAO.queryDeviceInfo(OTHER).getDeviceName());
        assertEquals("Hall", names(rv).get(1));
        Menu offline = longPress(rv, 1);
        // The menu for an offline lamp must include Delete.
        assertNotNull(offline.findItem(R.id.miDelete));
        offline.performIdentifierAction(R.id.miDelete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // Delete removes both the row and the stored record.
        assertNull(DAO.queryDeviceInfo(OTHER));
    }

    @Test
    public void listRedrawsWhenALampDrops() throws Exception {
        new DeviceInfo(Lamp.MAC, null, Lamp.NAME).save();
        Lamp lamp = Lamp.connected();
        SearchActivity2_ act = open();
        assertEquals(R.drawable.ic_device_light_on, icon(rv(act), 0));

        // the lamp goes away: the read loop ends and the SPP helper reports the drop locally
        shadowOf(lamp.socket).getInputStreamFeeder().close();
        // Polls for up to about 5 s until the helper sees the drop.
        for (int i = 0; i < 500 && AppApplication.getBtHelper(app).isConnected(Lamp.MAC); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Gives the screen 100 ms of looper time to redraw the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.ic_device_light_off, icon(rv(act), 0));
    }

    private SearchActivity2_ open() {
        // Builds with the intent the generated class provides, so any extras the screen expects
        // are present.
        SearchActivity2_ act = Robolectric.buildActivity(SearchActivity2_.class, SearchActivity2_.intent(app).get())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private void found(BluetoothDevice device) {
        // Idles afterwards, so the screen's receiver has handled the device before the caller
        // checks the list.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void leResult(BluetoothAdapter adapter, String mac, byte[] record) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Queues a result with the given record on the shadow LE scanner, at RSSI -60 and
        // timestamp 0, for the screen's LE phase to receive.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(record), -60, 0L));
    }

    private static RecyclerView rv(Activity act) {
        return (RecyclerView) act.findViewById(R.id.rcvContent);
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.txvName)).getText().toString());
        }
        return names;
    }

    private static int icon(RecyclerView rv, int position) {
        ImageView imv = (ImageView) row(rv, position).findViewById(R.id.imvLight);
        return shadowOf(imv.getDrawable()).getCreatedFromResId();
    }

    /**
     * Idles first, so pending adapter changes are bound. A position that is not laid out has no
     * view holder and throws here.
     */
    private static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView rv, int position) {
        // A release 50 ms after the down counts as a tap.
        press(rv, position, MotionEvent.ACTION_UP, 50);
    }

    /** Holds a row until its long press fires; returns the menu of the popup it opened. */
    private static Menu longPress(RecyclerView rv, int position) {
        // Clears the last popup first, so a menu left over from an earlier press cannot be
        // returned.
        ShadowPopupMenu.setLatestPopupMenu(null);
        // Holds 100 ms past the long-press timeout and releases with CANCEL, so no click follows
        // the long press.
        press(rv, position, MotionEvent.ACTION_CANCEL, ViewConfiguration.getLongPressTimeout() + 100);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void press(RecyclerView rv, int position, int release, long holdMs) {
        View row = row(rv, position);
        float x = (row.getLeft() + row.getRight()) / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock while the row is held lets delayed callbacks due within the
        // hold run, such as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // The release keeps the down time and is stamped with the current clock, after the hold.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), release, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
