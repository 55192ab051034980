/*
 * Builds the 10-byte frame that reports the app version: begin byte, length 6, command 0x31, an os
 * byte of 0x01, app id, major and minor version, an extend byte that defaults to 0xff, checksum
 * and end byte. The setters fill the fields before getPackageData is called.
 */
package com.evlezo.bluetooth.data;

public class AppVersionData extends BaseData {
  private byte cmd = 0x31;
  private byte os = 0x01;
  private byte appId = 0;
  private int versionMajor;
  private int versionMinor;
  private byte extend = (byte) 0xff;
  public byte getAppId() {
    return appId;
  }

  public void setAppId(byte appId) {
    this.appId = appId;
  }

  public int getVersionMajor() {
    return versionMajor;
  }

  public void setVersionMajor(int versionMajor) {
    this.versionMajor = versionMajor;
  }

  public int getVersionMinor() {
    return versionMinor;
  }

  public void setVersionMinor(int versionMinor) {
    this.versionMinor = versionMinor;
  }

  public byte getExtend() {
    return extend;
  }

  public void setExtend(byte extend) {
    this.extend = extend;
  }

  @Override protected int getDataLength() {
    return 5;
  }

  @Override public byte[] getPackageData() {
    byte[] result = new byte[this.getPackageSize()];
    result[0] = packageBegin;
    result[1] = getPackageLength();
    result[2] = cmd;
    result[3] = os;
    result[4] = appId;
    result[5] = (byte) versionMajor;
    result[6] = (byte) versionMinor;
    result[7] = extend;
    // Example: app id 0, version 1.2 and extend 0xff sum to 0x31 + 0x01 + 0 + 1 + 2 - 1 = 52, sent
    // as 0x34.
    result[8] = getCheckSum(result);
    result[9] = packageEnd;

    return result;
  }
}
