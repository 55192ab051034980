/*
 * Builds the 7-byte countdown frame: begin byte, length 3, command 0x82, the minute count as two
 * bytes with the high byte first, checksum and end byte.
 */
package com.evlezo.bluetooth.data;

public class CountdownOffData extends BaseData{

  public final static byte CMD = (byte) 0x82;
  private byte upByte;
  private byte downByte;

  @Override protected int getDataLength() {
    return 2;
  }

  /**
   * Only the low 16 bits are kept; for example, 300 minutes becomes 0x01, 0x2C.
   */
  public void setCountDownMin(int min) {
    upByte = (byte) ((min >> 8) & 0xff);
    downByte = (byte) (min & 0xff);
  }

  @Override public byte[] getPackageData() {
    byte[] result = new byte[this.getPackageSize()];
    result[0] = packageBegin;
    result[1] = getPackageLength();
    result[2] = CMD;
    result[3] = upByte;
    result[4] = downByte;
    result[5] = getCheckSum(result);
    result[6] = packageEnd;

    return result;
  }
}
