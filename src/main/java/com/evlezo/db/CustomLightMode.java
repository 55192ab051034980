/*
 * Plain holder of one stored light setting: eight int fields, each read and written through its
 * own getter and setter, with saving and loading left to the BaseModel superclass.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The light settings the user stored for a mode (table CustomLightMode, key mode).
 */
public class CustomLightMode extends BaseModel {
    private int mode;
    /**
     * No range is enforced here; every setter stores any int exactly as given, so limits must be
     * kept by the callers.
     */
    private int bright;
    private int red;
    private int green;
    private int blue;
    private int white;
    private int yellow;
    private int lightType;

    /**
     * A fresh instance has every field at 0 until the setters fill it in, so an unset record reads
     * as mode 0 with all values zero.
     */
    public CustomLightMode() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public int getYellow() {
        return yellow;
    }

    public void setYellow(int yellow) {
        this.yellow = yellow;
    }

    public int getLightType() {
        return lightType;
    }

    public void setLightType(int lightType) {
        this.lightType = lightType;
    }
}
