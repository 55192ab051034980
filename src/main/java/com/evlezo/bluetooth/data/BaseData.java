/*
 * Common framing for the device commands: begin byte 0x51, a length byte equal to the data length
 * plus one, the command and data, a checksum that sums those bytes modulo 256, and end byte 0x52,
 * for a total size of data length plus five.
 */
package com.evlezo.bluetooth.data;

public abstract class BaseData {
  protected byte packageBegin = 0x51;
  protected byte packageEnd = 0x52;

  abstract public byte[] getPackageData();

  abstract protected int getDataLength();

  protected byte getCheckSum(byte[] data) {
    int sum = 0;
    for (int i = 2; i < data.length - 2; i++) {
      sum += data[i];
    }
    return (byte) sum;
  }

  protected byte getPackageSize(){
    return (byte)(getDataLength()+5);
  }

  protected byte getPackageLength(){
    return (byte)(getDataLength()+1);
  }
}
