/*
 * Builds the outgoing shake frame for command 0x71: begin marker, length, command, the type byte
 * masked with a random value, two random bytes, checksum and end marker.
 */
package com.evlezo.bluetooth.data;

import java.util.Random;

/**
 * APP 发给蓝牙的摇一摇数据，cmd == 0x71
 */
public class ShakeData extends BaseData {

    private int type;
    private byte cmd = 0x71;

    @Type
    public int getType() {
        return type;
    }

    @Override
    protected int getDataLength() {
        return 3;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    @Override
    public byte[] getPackageData() {

        byte[] value = new byte[getPackageSize()];
        value[0] = packageBegin;
        value[1] = getPackageLength();
        value[2] = cmd;

        Random random=new Random();
        int randomVaule1=random.nextInt(255),randomValue2=random.nextInt(255);
        // Byte 3 is type XOR the random byte sent at index 5, so XOR-ing those two bytes recovers
        // type; nextInt(255) gives 0..254.
        value[3] = (byte)((byte) type^randomValue2);
        value[4] = (byte)randomVaule1;
        value[5] = (byte)randomValue2;

        value[6] = getCheckSum(value);
        value[7] = packageEnd;

        return value;
    }

    public @interface Type {
        int RANDOM = 0;
        int SWITCH = 1;
        int FAN_LEVEL = 2;
    }
}
