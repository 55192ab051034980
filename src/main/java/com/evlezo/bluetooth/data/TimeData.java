/*
 * Carries a date, a time and a whole-hour zone offset and packs them into a 0x45 frame, one byte
 * per field between the command byte and the checksum. setCalendar fills every field from a
 * Calendar, and getPackageData only reads the fields, so they must be set before it is called.
 */
package com.evlezo.bluetooth.data;

import java.util.Calendar;

public class TimeData extends BaseData {

    private int year, month, day, hour, min, sec, zone;
    private byte cmd = 0x45;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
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

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    @Override
    protected int getDataLength() {
        return 7;
    }

    public void setCalendar(Calendar calendar) {
        setYear(calendar.get(Calendar.YEAR));
        // Calendar months start at 0, so 1 is added to send 1..12.
        setMonth(calendar.get(Calendar.MONTH) + 1);
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMin(calendar.get(Calendar.MINUTE));
        setSec(calendar.get(Calendar.SECOND));
        // ZONE_OFFSET is the raw offset in milliseconds, excluding daylight saving; it is sent in
        // whole hours.
        setZone(calendar.get(Calendar.ZONE_OFFSET) / 3600000);
    }

    @Override
    public byte[] getPackageData() {

        byte[] value = new byte[getPackageSize()];
        value[0] = packageBegin;
        value[1] = getPackageLength();
        value[2] = cmd;
        // Each field is cast to a byte and keeps only its low 8 bits, and the year is sent the
        // same way.
        value[3] = (byte) year;
        value[4] = (byte) month;
        value[5] = (byte) day;
        value[6] = (byte) hour;
        value[7] = (byte) min;
        value[8] = (byte) sec;
        // A negative offset goes out in two's complement, so -5 becomes 0xFB; setCalendar's
        // division truncates toward zero, so a 5.5-hour offset is sent as 5.
        value[9] = (byte) zone;
        value[10] = getCheckSum(value);
        value[11] = packageEnd;
        return value;
    }
}
