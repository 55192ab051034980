/*
 * Pairs a device address with its online flag, scanned name and optional stored DeviceInfo, and
 * picks the name to show from those sources.
 */
package com.evlezo.db;

import evdenix.me.base.utils.ContentUtil;

public class DeviceWrapper {
    private boolean isOnline;
    private String address;
    private String scanDeviceName;
    private DeviceInfo deviceInfo;

    public DeviceWrapper(boolean isOnline, String address, String scanDeviceName, DeviceInfo deviceInfo) {
        this.isOnline = isOnline;
        this.address = address;
        this.scanDeviceName = scanDeviceName;
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScanDeviceName() {
        return scanDeviceName;
    }

    public void setScanDeviceName(String scanDeviceName) {
        this.scanDeviceName = scanDeviceName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Online, the order is stored name, then scanned name, then stored deviceName; offline, the
     * scanned name is never used. With deviceInfo null and offline, the result is null.
     */
    public String getDisplayName() {

        String displayName = null;
        if(!isOnline){
            if (deviceInfo != null) {
                displayName = ContentUtil.nullIfEmpty(deviceInfo.getName());
            }
            // 未联网则显示本地记录的name，否则显示device name
            if (displayName == null && deviceInfo != null) {
                displayName = deviceInfo.getDeviceName();
            }
        }else{
            if (deviceInfo != null) {
                displayName = ContentUtil.nullIfEmpty(deviceInfo.getName());
            }
            // 联网状态下，没有本地name时显示扫描到的名称
            if(displayName == null){
                displayName = this.scanDeviceName;
            }

            if (displayName == null && deviceInfo != null) {
                displayName = deviceInfo.getDeviceName();
            }

        }
        // Only the exact text "LED Bulb Speaker" is shortened to "LED Bulb"; a null result passes
        // through unchanged.
        return "LED Bulb Speaker".equals(displayName) ? "LED Bulb" : displayName;
    }

    /**
     * Calls equals on this wrapper's own address, so that field must be non-null; a null argument
     * gives false.
     */
    public boolean isSame(String address) {
        return this.address.equals(address);
    }
}
