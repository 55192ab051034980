/*
 * Scans for Bluetooth lights and shows them in a three-column grid with a circular wave animation
 * while the search runs. init loads the stored devices that are not in a group into dataList and
 * starts the first scan. Every scan hit, whether from the search callback or from classic
 * discovery broadcasts, goes through handleFoundDevice. That method keeps only names listed in
 * MEDION_DEVICES, marks the matching row online or appends a new one, and may offer to reconnect
 * the last used lamp. Taps and long presses are routed by row state to three handlers, and
 * connecting picks GATT or SPP by device type. On Android 6 and later, the location permission is
 * checked through SearchActivity2PermissionsDispatcher before any scan.
 */
package com.evlezo.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.gelitenight.waveview.library.WaveView;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.BluetoothOperator;
import com.evlezo.bluetooth.ScanRecord;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceWrapper;
import com.evlezo.utils.WaveHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.widget.PermissionSettingDialog;
import evdenix.me.base.widget.PopupMenuBuilder;

/**
 * 圆形搜索页
 */
@EActivity(R.layout.activity_search)
@RuntimePermissions
public class SearchActivity2 extends BaseActivity {

    /**
     * AndroidAnnotations injects these view fields from activity_search before init runs, so
     * nothing may touch them earlier.
     */
    @ViewById(R.id.imbActionLeft)
    ImageButton imbActionLeft;
    @ViewById(R.id.rcvContent)
    RecyclerView rcvContent;
    @ViewById(R.id.wave)
    WaveView wave;
    @ViewById(R.id.txvSearch)
    TextView txvSearch;
    @ViewById(R.id.panelTop)
    View panelTop;
    @ViewById(R.id.barTitle)
    Toolbar barTitle;


    /**
     * Generated preferences: ignoreSDPermession suppresses the settings dialog, ignoreAutoConnect
     * suppresses the reconnect prompt, and lastConnectedDevice holds the address written after
     * each successful connect.
     */
    @Pref
    AppPreferences_ appPref;

    /**
     * Started in onSearchStarted and cancelled in onSearchStopped and onSearchCanceled, so the
     * animation runs exactly while a search is in progress.
     */
    private WaveHelper waveHelper;
    /**
     * Set true only by onSearchStarted and false by the stop and cancel callbacks;
     * txvSearchClicked ignores taps while it is true.
     */
    private boolean isScaning = false;
    /**
     * Limits the reconnect prompt to one per activity instance, even across several scans.
     */
    private boolean autoConnectDialogShowed = false;

    /**
     * Request code given to PermissionSettingDialog; its result comes back to
     * resultPerMissionSetting.
     */
    public static final int REQUEST_PERMISSION_SETTING = 98;
    private static final String TAG = "SearchActivity";

    /**
     * The adapter is built over this list, and handleFoundDevice, the delete action and the
     * renames change its rows in place. A notifyDataSetChanged call is therefore needed after each
     * change.
     */
    private List<DeviceWrapper> dataList;
    private BluetoothHelper btHelper;
    /**
     * Read once in init. If no device was connected when the screen opened, the first successful
     * connect finishes the screen with a success result.
     */
    private boolean hasDeviceConneted;
    private BluetoothClient bluetoothClient;

    /**
     * The order matters: btHelper must exist before initData, which asks it for connection state,
     * and the adapter needs the dataList that initData builds. The final performClick starts the
     * first scan through the same permission path as a user tap.
     */
    @AfterViews
    void init() {


        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);



        // The scan is still triggered at the end of init even if Bluetooth is off at this point.
        if (!BluetoothOperator.checkEnabled(this)) {
            BluetoothOperator.openBluetooth(this);
        }


        btHelper = AppApplication.getBtHelper(this);
        bluetoothClient = AppApplication.getBluetoothClient(getContext());


        wave.setShapeType(WaveView.ShapeType.CIRCLE);
        wave.setWaveColor(
                ContextCompat.getColor(getContext(), R.color.appWaveGreen),
                ContextCompat.getColor(getContext(), R.color.appWaveGreenLight));

        wave.setShowWave(true);

        waveHelper = new WaveHelper(wave, txvSearch);

        // Three cells per row; CustomAdapter can cap the grid at six cells.
        rcvContent.setLayoutManager(new GridLayoutManager(getContext(), 3));
        initData();
        customAdapter = new CustomAdapter(R.layout.listitem_search_light, dataList);
        rcvContent.setAdapter(customAdapter);

        rcvContent.addOnItemTouchListener(itemClickListener);
        rcvContent.addOnItemTouchListener(itemLongClickListener);
        // Captured only here, so connects made from this screen do not change it.
        hasDeviceConneted = btHelper.hasDeviceConnected();

        txvSearch.performClick();
    }


    /**
     * Each stored device becomes a row whose online flag is its current connection state. A stored
     * lamp that is not connected stays offline until a scan reports it.
     */
    private void initData() {
        dataList = new ArrayList<>();


        List<DeviceInfo> deviceInfoList = DAO.queryAllDeviceNotGrouped();


        String address;
        boolean connected;

        for (DeviceInfo deviceInfo : deviceInfoList) {
            address = deviceInfo.getAddress();
            connected = btHelper.isConnected(address);
            // The stored DeviceInfo is attached so that delete and rename on this row can change
            // the saved record directly.
            dataList.add(new DeviceWrapper(connected, deviceInfo.getAddress(), deviceInfo.getDeviceName(), deviceInfo));
        }

    }


    /**
     * Only redraws. convert asks btHelper again for each row's connection state, so the
     * disconnected lamp's icon changes without editing its wrapper.
     */
    @Receiver(actions = "me.evdenix.medionled.actions.ACTION_DEVICE_DISCONNECTED", local = true)
    void receiveDeviceDisconnected(@Receiver.Extra("me.evdenix.medionled.extras.EXTRA_DEVICE_ADDRESS") String mac) {

        customAdapter.notifyDataSetChanged();
    }

    /**
     * Request code answered by resultBluetooth.
     */
    private static final int REQUEST_ENABLED_BT = 99;
    /**
     * Classic discovery broadcasts also reach handleFoundDevice. A device may be reported both
     * here and by the search callback, which handleFoundDevice tolerates. The receiver is
     * registered in onSearchStarted and unregistered in onSearchStopped or onSearchCanceled.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_FOUND is registered, but the check keeps any other action from reaching
            // handleFoundDevice.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    handleFoundDevice(device.getAddress(), device.getName());

                }

            }
        }
    };

    /**
     * Only a refusal is reported. The scan itself does not wait for this result.
     */
    @OnActivityResult(REQUEST_ENABLED_BT)
    void resultBluetooth(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            toast("enable bluetooth fail");
        }
    }

    /**
     * Pending main-thread messages are dropped and the search is stopped before the activity goes,
     * so no scan callback updates its views afterward.
     */
    @Override
    protected void onDestroy() {
        getMainHandler().removeCallbacksAndMessages(null);
        bluetoothClient.stopSearch();

        super.onDestroy();
    }

    /**
     * Only the grant results are forwarded. The dispatcher uses them to choose between
     * doScanAfter23 and noLCPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        SearchActivity2PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Reached when location is denied and the system will no longer show a rationale. Unless the
     * user has opted out, a dialog leads to the app settings page, and the result arrives with
     * REQUEST_PERMISSION_SETTING.
     */
    @OnNeverAskAgain(value = Manifest.permission.ACCESS_COARSE_LOCATION)
    void noLCPermission() {
        // >= 6.0
        if (appPref.ignoreSDPermession().get()) {
            return;
        }
        PermissionSettingDialog
                .build(this, REQUEST_PERMISSION_SETTING)
                .theme(Theme.DARK)
                .content(R.string.lcPermissionNever)
                .neverText(null)
                .show();

    }


    /**
     * The settings page result says nothing about the permission, so resultCode is ignored and the
     * permission is checked again directly. A scan starts only if it is now granted.
     */
    @OnActivityResult(REQUEST_PERMISSION_SETTING)

    void resultPerMissionSetting(int resultCode, Intent data) {

        int selfPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (selfPermission == PackageManager.PERMISSION_GRANTED) {
            doScanAfter23();
        }
    }

    @Click(R.id.imbActionLeft)
    void imbActionLeftClicked() {
        finish();
    }


    /**
     * Taps during a scan are ignored. From API 23 the permission check runs first; below that,
     * location permission is granted at install, so the scan starts directly.
     */
    @Click(R.id.txvSearch)
    void txvSearchClicked() {
        if (!isScaning) {
            // >=6.0

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SearchActivity2PermissionsDispatcher.doScanAfter23WithPermissionCheck(SearchActivity2.this);
            } else {
                doScan();
            }
        }
    }

    /**
     * Annotated entry point the dispatcher calls only once the coarse location permission is held.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    void doScanAfter23() {
        doScan();
    }


    /**
     * Rationale dialog. Allow calls request.proceed, which asks the system for the permission
     * again; Deny calls request.cancel, which does nothing, so no scan starts.
     */
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void requestLCPermission(final PermissionRequest request) {
        new MaterialDialog.Builder(getContext())
                .theme(Theme.DARK)
                .title(R.string.tips)
                .content(R.string.lcPermissionRequest)
                .positiveText(R.string.allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .negativeText(R.string.deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }


    /**
     * When limitCount is true the grid shows at most six cells: nine rows show six, four rows show
     * four. Only setLimitCount changes the flag, and it redraws.
     */
    private class CustomAdapter extends BaseQuickAdapter<DeviceWrapper, BaseViewHolder> {
        boolean limitCount = false;

        public CustomAdapter(int layoutResId, List<DeviceWrapper> data) {
            super(layoutResId, data);

        }

        public void setLimitCount(boolean limitCount) {
            this.limitCount = limitCount;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int superCount = super.getItemCount();
            if (!limitCount) {
                return superCount;
            } else {
                return superCount > 6 ? 6 : superCount;
            }
        }

        /**
         * Picks one of three icons: offline when the row is not online, on when it is online and
         * connected, off when it is online but not connected.
         */
        @Override
        protected void convert(BaseViewHolder helper, DeviceWrapper item) {
            if (!item.isOnline()) {
                helper
                        .setText(R.id.txvName, item.getDisplayName())
                        .setImageResource(R.id.imvLight, R.drawable.ic_device_light_offline);

            } else {
                String address = item.getAddress();
                int iconRc = btHelper.isConnected(address) ?
                        R.drawable.ic_device_light_on : R.drawable.ic_device_light_off;
                helper
                        .setText(R.id.txvName, item.getDisplayName())
                        .setImageResource(R.id.imvLight, iconRc);


            }
        }
    }

    private CustomAdapter customAdapter;

    /**
     * Long-press routing. An offline row is checked first, then a connected one; any other row is
     * online but unconnected, and true marks the press as long.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes the adapter's data, which is dataList.
            DeviceWrapper wrapper = customAdapter.getItem(position);
            String mac = wrapper.getAddress();

            if (!wrapper.isOnline()) {
                onClickUnavaibleLight(wrapper, view, true);
            } else if (btHelper.isConnected(mac)) {
                onClickConnectedLight(wrapper, view, true);

            } else {
                onClickOnlineLight(wrapper, view, true);

            }
        }
    };

    /**
     * Same three-way routing as the long-press listener, with false marking a short tap.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            DeviceWrapper wrapper = customAdapter.getItem(position);
            String mac = wrapper.getAddress();

            if (!wrapper.isOnline()) {
                onClickUnavaibleLight(wrapper, view, false);
            } else if (btHelper.isConnected(mac)) {

                onClickConnectedLight(wrapper, view, false);
            } else {

                onClickOnlineLight(wrapper, view, false);
            }

        }
    };


    /**
     * The phases run in order, giving eighteen seconds in total: 5 + 4 + 5 + 4.
     */
    private void doScan() {

        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothClassicDevice(5000) // 传统蓝牙搜索 5s
                .searchBluetoothLeDevice(4000) // 低功耗蓝牙再搜索 4s
                .searchBluetoothClassicDevice(5000) // 传统蓝牙再搜索 5s
                .searchBluetoothLeDevice(4000) // 低功耗蓝牙再搜索 4s
                .build();

        bluetoothClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                isScaning = true;
                // 搜索中
                txvSearch.setText(R.string.scanning);
                waveHelper.start();

                // Register the BroadcastReceiver
                IntentFilter filter = new IntentFilter(
                        BluetoothDevice.ACTION_FOUND);

                // Paired with unregisterReceiver in onSearchStopped and onSearchCanceled.
                registerReceiver(mReceiver, filter); // Register for
                // broadcasts when a device is discovered
            }

            // A null scanRecord marks a classic result. Bonded classic devices are reported only
            // if they are connected now; unbonded ones are always passed on.
            @Override
            public void onDeviceFounded(SearchResult device) {
                if (device.scanRecord == null) {
                    //traditional bluetooth search
                    if (device.device != null) {

                        if (device.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            //过滤非已经连接的蓝牙设备
                            Method isConnectedMethod = null;
                            try {
                                // BluetoothDevice's non-public isConnected is reached by
                                // reflection. If the lookup or call fails, the trace is printed
                                // and the device is skipped.
                                isConnectedMethod = BluetoothDevice.class.getDeclaredMethod
                                        ("isConnected");
                                isConnectedMethod.setAccessible(true);
                                boolean isConnected = (Boolean) isConnectedMethod.invoke(device
                                        .device);
                                if (isConnected) {
                                    handleFoundDevice(device.device.getAddress(), device.device
                                            .getName());

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            handleFoundDevice(device.device.getAddress(), device.device.getName());
                        }
                    }
                } else {
                    //Low Energe Bluetooth
                    String name = device.getName();
                    // When the BLE result has no name, the advertised name is read from the raw
                    // scan record. If parsing fails, name stays null and handleFoundDevice drops
                    // the result as empty.
                    if (name == null) {
                        //parse name
                        ScanRecord record = null;
                        try {
                            record = ScanRecord.parseFromBytes(device.scanRecord);
                            name = record.getDeviceName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    handleFoundDevice(device.getAddress(), name);
                }

            }

            @Override
            public void onSearchStopped() {
                isScaning = false;
                waveHelper.cancel();
                txvSearch.setText(R.string.clickToScan);
                unregisterReceiver(mReceiver);
            }

            @Override
            public void onSearchCanceled() {
                isScaning = false;
                waveHelper.cancel();

                txvSearch.setText(R.string.clickToScan);
                unregisterReceiver(mReceiver);
            }


        });

    }

    /**
     * Filters first: an empty name returns, and the name must equal one entry of MEDION_DEVICES,
     * case-sensitively. A hit on a known address updates that row; otherwise a new online row is
     * appended. A repeated report of one device from both the broadcast and the callback finds the
     * row the second time, so no duplicate appears.
     */
    private void handleFoundDevice(String mac, String scanName) {

        if (ContentUtil.isEmpty(scanName)) {
            return;
        }
        boolean isMdFlag = false;
        /**
         * 判断是不是蓝牙灯设备
         */
        for (String ml_name : BluetoothHelper.MEDION_DEVICES) {
            if (scanName.equals(ml_name)) {
                isMdFlag = true;
                break;
            }
        }
        if (!isMdFlag) {
            // not md bluetooth light
            return;
        }

        //标记是否已经更新过了
        boolean hasRefreshed = false;
        // Stops at the first row whose address matches.
        for (DeviceWrapper wrapper : dataList) {
            if (wrapper.isSame(mac)) {
                wrapper.setOnline(true);
                wrapper.setScanDeviceName(scanName);
                customAdapter.notifyDataSetChanged();
                hasRefreshed = true;
                break;
            }
        }

        if (!hasRefreshed) {
            // The new row has no DeviceInfo. The rename handlers create one when the user names
            // it.
            customAdapter.addData(new DeviceWrapper(true, mac, scanName, null));

        }


        /************onAutoConnect*********/
        if (appPref.ignoreAutoConnect().get()) {
            return;
        }
        // The prompt is offered only for the address saved after the last successful connect, and
        // only while that lamp is not connected.
        if (mac.equals(appPref.lastConnectedDevice().get()) && !btHelper.isConnected(mac)) {
            // autoconnect to this device !
            if (!autoConnectDialogShowed) {
                new MaterialDialog.Builder(getContext())
                        .theme(Theme.DARK)
                        .title(R.string.tips)
                        .content(getString(R.string.foundConnectedDevice, scanName))
                        .positiveText(R.string.connect)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                doConnect(mac, scanName);
                            }
                        })
                        .negativeText(R.string.ignore)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Ignore is stored in preferences, so the prompt is not offered
                                // again.
                                appPref.ignoreAutoConnect().put(true);
                            }
                        })
                        .show();
            }
            // Set after the first match whether or not the dialog was just shown, so later hits of
            // that lamp in this activity never prompt again.
            autoConnectDialogShowed = true;

        }

    }

    /**
     * After a successful connect, the services are searched in order. UUID_SERVICE gives kind 1
     * and UUID_SERVICE2 gives kind 2, and the first match wins: a profile listing UUID_SERVICE2
     * before UUID_SERVICE yields 2. The kind is passed to the BLE helper. A device with neither
     * service is disconnected.
     */
    private void doConnectBle(final String mac, final String scanDeviceName) {
        showLoading(false);

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3) // 连接如果失败重试3次
                .setConnectTimeout(15000) // 连接超时15s
                .setServiceDiscoverRetry(3) // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(10000) // 发现服务超时10s
                .build();
        bluetoothClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Dismissed before the result is checked, so every outcome clears the spinner.
                dismissLoading();
                if (BluetoothOperator.checkResponseSuccess(getContext(), code)) {
                    //add connection
                    int servicefount = 0;

                    for (BleGattService s : data.getServices()) {
                        if (s.getUUID().equals(BluetoothHelper.UUID_SERVICE)) {
                            servicefount = 1;
                            break;
                        }
                        if (s.getUUID().equals(BluetoothHelper.UUID_SERVICE2)) {
                            servicefount = 2;
                            break;
                        }
                    }
                    if (servicefount != 0) {

                        // The record is saved, the address is remembered for the reconnect prompt,
                        // and the connection is registered before the grid redraws, so convert
                        // sees it as connected.
                        DAO.updateConnectedDeviceInfo(mac, scanDeviceName);
                        appPref.lastConnectedDevice().put(mac);
                        btHelper.getBleHelper().addConnection(mac, servicefount);
                        customAdapter.notifyDataSetChanged();
                        if (!hasDeviceConneted) {
                            setShowResult(R.string.success);
                            finish();
                        }

                    } else {
                        toast("no service find");
                        bluetoothClient.disconnect(mac);
                    }

                }
            }
        });


    }


    /**
     * A lamp the adapter knows only from BLE connects over GATT, every other one over SPP.
     */
    private void doConnect(String mac, String scanDeviceName) {
        // Any type other than DEVICE_TYPE_LE, including DEVICE_TYPE_DUAL and DEVICE_TYPE_UNKNOWN,
        // takes the SPP branch.
        if (BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            doConnectBle(mac, scanDeviceName);
        } else {
            doConnectSpp(mac, scanDeviceName);
        }
    }

    /**
     * A new BluetoothSPP is built for each attempt, and its service is set up and started before
     * connect is called. On success, the instance is handed to the SPP helper as this address's
     * connection.
     */
    private void doConnectSpp(final String mac, final String scanDeviceName) {
        showLoading(false);

        final BluetoothSPP spp = new BluetoothSPP(this);
        spp.setupService();
        spp.startService(false);
        spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                // Success does the same bookkeeping as the BLE path: register the connection,
                // redraw, save the device record, remember the address, and finish if nothing was
                // connected on entry.
                dismissLoading();
                // 加入连接列表中
                btHelper.getSppHelper().addConnection(mac, spp);

                customAdapter.notifyDataSetChanged();
                // 更新设备信息，并更新最近连接设备
                DAO.updateConnectedDeviceInfo(mac, scanDeviceName);

                appPref.lastConnectedDevice().put(mac);

                if (!hasDeviceConneted) {
                    setShowResult(R.string.success);

                    finish();
                }
            }

            @Override
            public void onDeviceDisconnected() {


            }

            @Override
            public void onDeviceConnectionFailed() {
                // On failure the instance is not added to the helper, so its service is stopped.
                spp.stopService();
                dismissLoading();
                toast("connect fail");

            }
        });
        spp.connect(mac);
    }


    /**
     * In this file a row starts offline only in initData, which attaches the stored DeviceInfo;
     * scan results always pass true or setOnline(true). Delete and rename can therefore use
     * getDeviceInfo directly. A short tap only shows a hint.
     */
    private void onClickUnavaibleLight(final DeviceWrapper wrapper, View view, boolean isLongClick) {

        if (isLongClick) {
            final String mac = wrapper.getAddress();
            new PopupMenuBuilder(getContext(), view)
                    .inflate(R.menu.pop_light_unavailble)
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any menu item other than delete is treated as rename.
                            if (item.getItemId() == R.id.miDelete) {
                                //delete
                                wrapper.getDeviceInfo().delete();
                                // remove from list
                                dataList.remove(wrapper);
                                customAdapter.notifyDataSetChanged();
                            } else {

                                // Rename sets the name on the row's stored DeviceInfo, prefilled
                                // with the stored name.
                                new MaterialDialog.Builder(getContext())
                                        .title(R.string.inputDeviceName)
                                        .inputType(InputType.TYPE_CLASS_TEXT)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .input(null, DAO.queryDeviceName(mac), new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                DeviceInfo deviceInfo = wrapper.getDeviceInfo();
                                                deviceInfo.setName(input.toString());
                                                deviceInfo.save();

                                                customAdapter.notifyDataSetChanged();
                                            }
                                        })
                                        .show();

                            }
                            return false;
                        }
                    })
                    .show();
        } else {

            toast(R.string.offlineDeviceTips);
        }

    }


    /**
     * A tap and a long press open the same menu. Disconnect goes through btHelper and then
     * redraws.
     */
    private void onClickConnectedLight(final DeviceWrapper wrapper, View view, boolean isLongClick) {

        final String mac = wrapper.getAddress();

        new PopupMenuBuilder(getContext(), view).inflate(R.menu.pop_light_item)
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.miDisconnect) {
                            //断开设备
                            btHelper.disConnect(mac);

                            customAdapter.notifyDataSetChanged();
                        } else {

                            new MaterialDialog.Builder(getContext())
                                    .title(R.string.inputDeviceName)
                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .input(null, DAO.queryDeviceName(mac), new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                            // The stored record is looked up by address. If none
                                            // exists, one is built from the scan name; it is saved
                                            // and attached to the row so later renames and deletes
                                            // see it.
                                            DeviceInfo deviceInfo = DAO.queryDeviceInfo(mac);
                                            if (deviceInfo == null) {
                                                deviceInfo = new DeviceInfo(mac, null, wrapper.getScanDeviceName());
                                            }
                                            deviceInfo.setName(input.toString());
                                            deviceInfo.save();
                                            wrapper.setDeviceInfo(deviceInfo);

                                            customAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .show();

                        }
                        return false;
                    }
                }).show();

    }

    /**
     * A long press renames the light. A short tap connects it.
     */
    private void onClickOnlineLight(final DeviceWrapper wrapper, final View view, boolean isLongClick) {


        final String mac = wrapper.getAddress();
        if (isLongClick) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.inputDeviceName)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .input(null, DAO.queryDeviceName(mac), new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                            DeviceInfo deviceInfo = wrapper.getDeviceInfo();
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfo();
                                deviceInfo.setAddress(mac);
                                deviceInfo.setDeviceName(wrapper.getScanDeviceName());
                                wrapper.setDeviceInfo(deviceInfo);
                            }
                            deviceInfo.setName(input.toString());
                            deviceInfo.save();

                            customAdapter.notifyDataSetChanged();
                        }
                    })
                    .show();
        } else {
            // connect
            doConnect(wrapper.getAddress(), wrapper.getScanDeviceName());
        }
    }


}
