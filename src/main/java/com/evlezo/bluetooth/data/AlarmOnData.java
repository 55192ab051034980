/*
 * Builds the 11-byte frame that sets an alarm on the device: begin byte, length 7, command byte
 * 0x83, a zero byte, hour, minute, a weekday bitmask, light mode, sound mode, checksum and end
 * byte. Callers fill the fields through the setters and then call getPackageData, while BaseData
 * supplies the framing bytes, sizes and checksum. LightMode and SoundMode list the int codes the
 * setters take, and each int is sent as its low eight bits.
 */
package com.evlezo.bluetooth.data;

import android.support.annotation.IntDef;

public class AlarmOnData extends BaseData {
  /**
   * The int literal 0xffffff83 is -125, which fits a byte and is stored as 0x83.
   */
  private byte cmd = 0xffffff83 ;
  private boolean reapeat;
  private int hour;
  private int min;
  private boolean onSunday;
  private boolean onMonday;
  private boolean onTuesday;
  private boolean onWednesday;
  private boolean onThursday;
  private boolean onFriday;
  private boolean onSaturday;

  private int lightMode;
  private int soundMode;

  public boolean isOnSunday() {
    return onSunday;
  }

  public void setOnSunday(boolean onSunday) {
    this.onSunday = onSunday;
  }

  public boolean isOnMonday() {
    return onMonday;
  }

  public void setOnMonday(boolean onMonday) {
    this.onMonday = onMonday;
  }

  public boolean isOnTuesday() {
    return onTuesday;
  }

  public void setOnTuesday(boolean onTuesday) {
    this.onTuesday = onTuesday;
  }

  public boolean isOnWednesday() {
    return onWednesday;
  }

  public void setOnWednesday(boolean onWednesday) {
    this.onWednesday = onWednesday;
  }

  public boolean isOnThursday() {
    return onThursday;
  }

  public void setOnThursday(boolean onThursday) {
    this.onThursday = onThursday;
  }

  public boolean isOnFriday() {
    return onFriday;
  }

  public void setOnFriday(boolean onFriday) {
    this.onFriday = onFriday;
  }

  public boolean isOnSaturday() {
    return onSaturday;
  }

  public void setOnSaturday(boolean onSaturday) {
    this.onSaturday = onSaturday;
  }

  public boolean isReapeat() {
    return reapeat;
  }

  public void setReapeat(boolean reapeat) {
    this.reapeat = reapeat;
  }

  public int getHour() {
    return hour;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public int getMin() {
    return min;
  }

  public void setMin(int min) {
    this.min = min;
  }

  @LightMode
  public int getLightMode() {
    return lightMode;
  }

  public void setLightMode(@LightMode int lightMode) {
    this.lightMode = lightMode;
  }

  @SoundMode
  public int getSoundMode() {
    return soundMode;
  }

  public void setSoundMode(@SoundMode int soundMode) {
    this.soundMode = soundMode;
  }

  /**
   * Six data bytes: the zero byte, hour, minute, weekday mask, light and sound; BaseData adds five
   * framing bytes, for 11 in total.
   */
  @Override protected int getDataLength() {
    return 6;
  }

  @Override public byte[] getPackageData() {
    byte[] result = new byte[this.getPackageSize()];
    result[0] = packageBegin;
    result[1] = getPackageLength();
    result[2] = cmd;
    result[3] = 0;
    // The casts keep the low eight bits, so hours 0–23 and minutes 0–59 go out unchanged.
    result[4] = (byte) hour;
    result[5] = (byte) min;
    result[6] = getWeekByte();
    result[7] = (byte) lightMode;
    result[8] = (byte) soundMode;
    // The checksum sums indices 2 through 8, so it has to be written after all of them.
    result[9] = getCheckSum(result);
    result[10] = packageEnd;

    return result;
  }

  /**
   * Sunday is bit 7, down to Saturday at bit 1, and the repeat flag is bit 0. Example: Monday,
   * Friday and repeat give 0x40 | 0x04 | 0x01 = 0x45; all seven days plus repeat give 0xFF.
   */
  private byte getWeekByte(){
    byte week = 0;
    if (onSunday)
      week |= (1 << 7);
    if (onMonday)
      week |= (1 << 6);
    if (onTuesday)
      week |= (1 << 5);
    if (onWednesday)
      week |= (1 << 4);
    if (onThursday)
      week |= (1 << 3);
    if (onFriday)
      week |= (1 << 2);
    if (onSaturday)
      week |= (1 << 1);
    if (reapeat)
      week |= (1);
    return week;
  }

  /**
   * Light codes written to byte 7 of the frame.
   */
  @IntDef(value = {LightMode.ALL, LightMode.RED, LightMode.GREEN, LightMode.BLUE, LightMode.WARM_WHITE, LightMode.COLD_WHITE, LightMode.RAINBOW, LightMode.BREATH})
  public @interface LightMode {
    int ALL = 0;
    int RED = 1;
    int GREEN = 2;
    int BLUE = 3;
    int WARM_WHITE = 4;
    int COLD_WHITE = 5;
    int RAINBOW = 6;
    int BREATH = 7;
    int DANCE = 8;
  }

  /**
   * Sound codes written to byte 8 of the frame: sixteen values 0 to 15, then 16.
   */
  @IntDef(value = {SoundMode.DEFAULT_0, SoundMode.DEFAULT_1, SoundMode.DEFAULT_2, SoundMode.DEFAULT_3, SoundMode.DEFAULT_4
  , SoundMode.DEFAULT_5, SoundMode.DEFAULT_6, SoundMode.DEFAULT_7, SoundMode.DEFAULT_8, SoundMode.DEFAULT_9, SoundMode.DEFAULT_A
  , SoundMode.DEFAULT_B, SoundMode.DEFAULT_C, SoundMode.DEFAULT_D, SoundMode.DEFAULT_E, SoundMode.DEFAULT_F, SoundMode.MUSIC
  })
  public @interface SoundMode {
    int DEFAULT_0 = 0;
    int DEFAULT_1 = 1;
    int DEFAULT_2 = 2;
    int DEFAULT_3 = 3;
    int DEFAULT_4 = 4;
    int DEFAULT_5 = 5;
    int DEFAULT_6 = 6;
    int DEFAULT_7 = 7;
    int DEFAULT_8 = 8;
    int DEFAULT_9 = 9;
    int DEFAULT_A = 10;
    int DEFAULT_B = 11;
    int DEFAULT_C = 12;
    int DEFAULT_D = 13;
    int DEFAULT_E = 14;
    int DEFAULT_F = 15;
    int MUSIC = 16;
  }
}
