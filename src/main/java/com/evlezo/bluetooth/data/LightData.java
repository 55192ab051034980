/*
 * Holds the lamp's colour, brightness, mode and on/off state, and converts it to and from the 0x28
 * command frame. setDataValue, setWyBright and setYellowPercent keep white, yellow, yellowPercent
 * and wyBright in step. getDataValue reports what the lamp should show, zeroing channels that do
 * not match lightType or that belong to a lamp that is off. setDataFromCharateristic validates an
 * incoming frame and feeds its payload through setDataValue, while getUserData and getPackageData
 * build the outgoing frame from getDataValue. setLightMode may load colours from a stored custom
 * mode through DAO.
 */
package com.evlezo.bluetooth.data;

import com.evlezo.bluetooth.BluetoothUtils;
import com.evlezo.db.CustomLightMode;
import com.evlezo.db.DAO;

public class LightData extends BaseData {

    /**
     * Command byte: written at byte 2 of every outgoing frame, required at byte 2 of an incoming
     * one, and added into the checksum sum.
     */
    public static final byte CMD = 0x28;

    /**
     * Channel values are signed bytes, and the code reads them with & 0xff to get 0..255; bright
     * and wyBright hold percentages that start at 100.
     */
    private byte
            red, green, blue, white, yellow,
            bright = 100, wyBright = 100;
    private boolean isOn = true;
    /**
     * lightMode fills the low nibble and soundMode the high nibble of the MODE byte; lightType
     * decides whether the RGB or the white/yellow channels are reported.
     */
    private int lightMode, soundMode, lightType;
    private byte speed;

    private boolean isCustomLightMode;  //是灯类型或者自定义模式

    /**
     * Defaults: red -1 is 0xff, speed Byte.MIN_VALUE is 0x80, and white and yellow are 127 each;
     * yellowPercent stays 0 and wyBright stays 100 until a white or yellow value is set.
     */
    public LightData() {
        red = -1;//不是0
        speed = Byte.MIN_VALUE;
        white = (byte) 127;
        yellow = (byte) 127;
        lightType = Enum.LightType.TYPE_WY;
    }

    public byte getRed() {
        return red;
    }

    public byte getGreen() {
        return green;
    }

    public byte getBlue() {
        return blue;
    }

    public byte getWhite() {
        return white;
    }

    public byte getYellow() {
        return yellow;
    }

    public int getLightMode() {
        return lightMode;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }

    public Byte getSpeed() {
        return speed;
    }

    public void setSpeed(Byte speed) {
        this.speed = speed;
    }

    public Byte getBright() {
        return bright;
    }

    public void setBright(Byte bright) {
        this.bright = bright;
    }

    public byte getWyBright() {
        return wyBright;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public boolean isCustomLightMode() {
        return isCustomLightMode;
    }

    public void setCustomLightMode(boolean customLightMode) {
        isCustomLightMode = customLightMode;
    }

    /**
     * 获取黄光百分比
     */
    public double getYellowPercent() {
        return yellowPercent;
    }

    public int getLightType() {
        return lightType;
    }

    public void setLightType(int lightType) {
        this.lightType = lightType;
    }

    private int extraA;

    public int isExtraA() {
        return extraA;
    }

    public void setExtraA(int extraA) {
        this.extraA = extraA;
    }

    private int extraB;

    public int isExtraB() {
        return extraB;
    }

    public void setExtraB(int extraB) {
        this.extraB = extraB;
    }

    private int extraC;

    public int isExtraC() {
        return extraC;
    }

    public void setExtraC(int extraC) {
        this.extraC = extraC;
    }

    private int extraD;

    public int isExtraD() {
        return extraD;
    }

    public void setExtraD(int extraD) {
        this.extraD = extraD;
    }

    /**
     * Stores one decoded payload byte by attribute index. An unknown index changes nothing, and
     * the white/yellow check below acts only for WHITE or YELLOW.
     */
    public void setDataValue(int dataIndex, byte value) {
        switch (dataIndex) {
            case Enum.UserDataAttr.RED:
                red = value;
                break;
            case Enum.UserDataAttr.GREEN:
                green = value;
                break;
            case Enum.UserDataAttr.BLUE:
                blue = value;
                break;
            case Enum.UserDataAttr.WHITE:
                white = value;
                break;
            case Enum.UserDataAttr.YELLOW:
                yellow = value;
                break;
            case Enum.UserDataAttr.MODE:
                // Example: value 0x23 gives lightMode 3 and soundMode 2.
                lightMode = value & 0xf;
                soundMode = value >> 4;
                break;
            case Enum.UserDataAttr.SPEED:
                speed = value;
                break;
            case Enum.UserDataAttr.BRIGHT:
                bright = value;
                break;
        }
        // 黄白光值发生变化时,更新光亮度百分比.
        if (dataIndex == Enum.UserDataAttr.WHITE || dataIndex == Enum.UserDataAttr.YELLOW) {
            int sum = (white & 0xff) + (yellow & 0xff);
            // The share and the brightness are recomputed only while the pair fits in one byte,
            // and for larger sums yellowPercent keeps its old value. Example: white 100 and yellow
            // 50 give yellowPercent 50/150 = 0.33.
            if (sum <= 255) {
                // White 0 forces a share of 1, which also keeps a 0 + 0 pair from dividing zero by
                // zero.
                yellowPercent = white == 0 ? 1 : (float) (yellow & 0xff) / sum;
                // Sums of 253 and 254 count as 255, so wyBright reaches 100 instead of 99.
                if (sum >= 253) {
                    sum = 255;
                }
            }
            // Example: sum 200 gives 200 * 100 / 255 = 78.4, stored as 78. Larger sums count as full.
            wyBright = (byte) (Math.min(sum, 255) * 100 / 255f);
        }
    }

    @Override
    protected int getDataLength() {
        return 8;
    }

    /**
     * Returns what the lamp should be told for one attribute: colour channels are 0 when the lamp
     * is off or when lightType is the other kind, while SPEED and BRIGHT are passed through
     * regardless.
     */
    public byte getDataValue(int dataIndex) {

        switch (dataIndex) {
            case Enum.UserDataAttr.RED:
                return isOn && lightType == Enum.LightType.TYPE_RGB ? red : 0;
            case Enum.UserDataAttr.GREEN:
                return isOn && lightType == Enum.LightType.TYPE_RGB ? green : 0;
            case Enum.UserDataAttr.BLUE:
                return isOn && lightType == Enum.LightType.TYPE_RGB ? blue : 0;
            case Enum.UserDataAttr.WHITE: {
                byte temp = white;
                if (lightMode == Enum.LightMode.HIGHTEST) {
                    // HIGHTEST mode doubles the channel, capped at 255: 100 becomes 200 and 150
                    // becomes 255.
                    temp = (byte) Math.min((white & 0xff) * 2, 255);
                }
                return isOn && lightType == Enum.LightType.TYPE_WY ? temp : 0;
            }
            case Enum.UserDataAttr.YELLOW: {
                byte temp = yellow;
                if (lightMode == Enum.LightMode.HIGHTEST) {
                    temp = (byte) Math.min((yellow & 0xff) * 2, 255);
                }
                return isOn && lightType == Enum.LightType.TYPE_WY ? temp : 0;
            }
            case Enum.UserDataAttr.MODE:
                // The low nibble is CUSTOM when a stored custom mode is active, 0 in HIGHTEST mode
                // and lightMode otherwise; soundMode goes in the high nibble.
                byte temp=0;
                if (isCustomLightMode) {
                    temp = Enum.LightMode.CUSTOM;
                }
                else if (lightMode!=Enum.LightMode.HIGHTEST){
                    temp=(byte)lightMode;
                }
                return (byte)(temp + (soundMode << 4));
            case Enum.UserDataAttr.SPEED:
                return speed;
            case Enum.UserDataAttr.BRIGHT:
                return bright;
        }
        // Indices outside the switch give 0.
        return 0;
    }

    /**
     * Accepts only a well-formed 0x28 frame; a failed check returns without changing state, except
     * for the flag fields, which are set before the end marker and the checksum are checked.
     */
    public void setDataFromCharateristic(byte[] data) {
        if (data == null||data.length==0) {
            return;
        }

        if (data[0] != (byte) 0x51) {
            return;
        }

        // Reading past the end of a short frame throws inside this block, and the exception is
        // printed and swallowed.
        try {
            if (data[2] != CMD) {
                return;
            }

            byte lenAndType = data[1];
            // The low nibble of byte 1 must equal the total length minus 4: a 13-byte frame with 8
            // payload bytes carries 9, matching getPackageData.
            if ((byte) (lenAndType & 0b00001111) != data.length - 4) {
                return;
            }
            // Flags are stored as 0/1, the form getPackageData shifts back into the high nibble.
            extraA = (lenAndType & 0b10000000) >> 7;
            extraB = (lenAndType & 0b01000000) >> 6;
            extraC = (lenAndType & 0b00100000) >> 5;
            extraD = (lenAndType & 0b00010000) >> 4;

            if (data[data.length - 1] != (byte) 0x52) {
                return;
            }
            byte checkSum = data[data.length - 2];
            // 校验
            int sum = 0;
            // Adds the signed payload bytes between byte 3 and the checksum, and only the low 8
            // bits count after the mask below. Example: a payload sum of 300 gives (40 + 300) &
            // 0xff = 84.
            for (int i = 3; i < data.length - 2; i++) {
                sum += data[i];
            }
            if (((CMD + sum) & 0xff) != (checkSum & 0xff)) {
                return;
            }

            byte redCheck = data[3], greenCheck = data[4], blueCheck = data[5];
            // Zero white and yellow leave the stored white and yellow untouched.
            boolean whiteYellowZeroCheckSkip = (data[6] | data[7]) == 0;

            // Indices 0..2 are the RGB bytes. Zero red, green and blue leave the stored colour
            // unchanged.
            boolean shouldSkin = (redCheck | greenCheck | blueCheck) == 0;

            // Payload byte i becomes attribute index i - 3, so a 13-byte frame updates indices
            // 0..7 through setDataValue, which keeps the white/yellow recalculation.
            for (int i = 3; i < data.length - 2; i++) {
                if (shouldSkin && i - 3 >= 0 && i - 3 <= 2) {
                    continue;
                }
                if (whiteYellowZeroCheckSkip && (i - 3 == 3 || i - 3 == 4)) {
                    continue;
                }
                setDataValue(i - 3, data[i]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte i is getDataValue(i), so the payload order follows the UserDataAttr index values; the
     * length 8 matches getDataLength.
     */
    public byte[] getUserData() {
        byte[] value = new byte[8];
        for (int i = 0; i < value.length; i++) {
            value[i] = getDataValue(i);
        }

        return value;
    }

    @Override
    public byte[] getPackageData() {
        byte[] value = getUserData();
        // Each flag field is expected to be 0 or 1: extraA lands in bit 7 of byte 1 and extraD in
        // bit 4.
        byte flags = (byte) (extraA << 3 | extraB << 2 | extraC << 1 | extraD);
        // The low nibble is the payload length + 1, which is 9 for the 8-byte payload and is the
        // value the parser checks against the length minus 4.
        byte lenAndType = (byte) (flags << 4 | (value.length + 1));
        byte[] dataToSend = new byte[value.length + 5];
        dataToSend[0] = packageBegin;
        dataToSend[1] = lenAndType;
        dataToSend[2] = CMD;
        for (int i = 0; i < value.length; i++) {
            dataToSend[i + 3] = value[i];
        }
        // The checksum is taken once the header and payload are in place.
        dataToSend[dataToSend.length - 2] = getCheckSum(dataToSend);
        dataToSend[dataToSend.length - 1] = packageEnd;

        // Encryption runs on the finished frame, so the checksum and the end marker are computed
        // on the plain bytes.
        BluetoothUtils.doLampDataEncrypt(dataToSend);

        return dataToSend;
    }

    /**
     * 当颜色值有变化的时候需要考虑到是否需要清空当前模式！
     */
    public void resetLightModeIfNeedWhenColorChange() {
        // Modes 3, and 5 and above, drop to 0 except HIGHTEST; isCustomLightMode is left as it is.
        if (lightMode == 3 || lightMode >= 5) {
            if (!(lightMode == Enum.LightMode.HIGHTEST)) {
                lightMode = 0;
            }
        }
    }

    public void resetCustomLightModeIfNeed() {
        // Only the listed preset modes are cleared, together with the custom flag; other modes
        // stay.
        if (lightMode == Enum.LightMode.CUSTOM
                || lightMode == Enum.LightMode.NIGHT
                || lightMode == Enum.LightMode.MORNING
                || lightMode == Enum.LightMode.READING
                || lightMode == Enum.LightMode.STAR
                || lightMode == Enum.LightMode.ROMANCE
                || lightMode == Enum.LightMode.BLINK) {
            lightMode = 0;
            isCustomLightMode = false;
        }
    }

    public void resetModeWhenTemperControl() {
        // Any mode is cleared, along with the custom flag.
        this.lightMode = 0;
        isCustomLightMode = false;
    }

    public void resetModeWhenColorControl() {
        // mode 1 保持不变
        if (lightMode != Enum.LightMode.BLINK) {
            lightMode = 0;
            isCustomLightMode = false;
        }
    }

    public void setLightMode(int mode) {
        this.lightMode = mode;
        // Mode 0 clears the custom flag without a lookup. Any other mode is looked up through DAO,
        // and a stored entry overwrites bright, the colours and lightType and marks the mode as
        // custom.
        if (mode == 0) {
            isCustomLightMode = false;
        }
        else {
            CustomLightMode customLightMode = DAO.queryCustomMode(mode);
            if (customLightMode != null) {
                isCustomLightMode = true;
                bright = (byte) customLightMode.getBright();
                red = (byte) customLightMode.getRed();
                green = (byte) customLightMode.getGreen();
                blue = (byte) customLightMode.getBlue();
                white = (byte) customLightMode.getWhite();
                yellow = (byte) customLightMode.getYellow();
                lightType = customLightMode.getLightType();
            }
            else {
                isCustomLightMode = false;
            }
        }
    }

    //------------------对于黄白光色亮度百分比曲线的处理--------------------

    private void normalizeWYBright() {
        int sum = (white & 0xff) + (yellow & 0xff);
        if (sum >= 253) {
            sum = 255;
        }
        wyBright = (byte) (sum * 100 / 255f);
    }

    public void setWyBright(byte wyBright) {
        // Rescales white and yellow to the new percentage using the stored yellowPercent. Example:
        // yellowPercent 0.25 and wyBright 80 give white round(191.25 * 0.8) = 153 and yellow 51.
        this.wyBright = wyBright;
        //重新计算白，黄
        double fullWhite = (1 - yellowPercent) * 255, fullYellow = yellowPercent * 255;
        white = (byte) Math.round(fullWhite * (wyBright / 100f));
        yellow = (byte) Math.round(fullYellow * (wyBright / 100f));
    }

    /**
     * Yellow share of the white/yellow pair, from 0 to 1; written by setDataValue and
     * setYellowPercent and read by setWyBright.
     */
    private double yellowPercent;

    public void setYellowPercent(double yellowPercent) {
        // Example: yellowPercent 1 at wyBright 100 gives white 0 and yellow 255, which is stored
        // as byte -1.
        this.yellowPercent = yellowPercent;
        //校准亮度指数.
        white = (byte) Math.round(255 * (1 - yellowPercent) * (wyBright / 100f));
        yellow = (byte) Math.round(255 * yellowPercent * (wyBright / 100f));
    }
}
