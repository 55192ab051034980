/*
 * Groups the int code sets for light data attributes, light type, light mode, sound mode and
 * Bluetooth state as source-retained IntDef annotations, with instance methods that turn a code
 * into its display name. Unknown codes fall back differently per method: null for data attributes,
 * "WY" for light type and "NORMAL" for light and sound modes. Within this package the simple name
 * Enum refers to this class, not java.lang.Enum.
 */
package com.evlezo.bluetooth.data;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Enum {

    /**
     * Attribute positions 0 to 7; LENGTH equals 8, the number of attributes above, and is left out
     * of the IntDef.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {Enum.UserDataAttr.RED, Enum.UserDataAttr.GREEN, Enum.UserDataAttr.BLUE, Enum.UserDataAttr.WHITE, Enum.UserDataAttr.YELLOW, Enum.UserDataAttr.MODE, Enum.UserDataAttr.SPEED, Enum.UserDataAttr.BRIGHT})
    public @interface UserDataAttr {
        int RED = 0;
        int GREEN = 1;
        int BLUE = 2;
        int WHITE = 3;
        int YELLOW = 4;
        int MODE = 5;
        int SPEED = 6;
        int BRIGHT = 7;
        int LENGTH = 8;
    }


    /**
     * The lookups are instance methods, so callers need an Enum object even though it holds no
     * state. LENGTH has its own case, and any code outside 0–8 returns null, so callers must
     * handle a null name.
     */
    public String getDataValueName(@UserDataAttr int pos){
        switch (pos) {
            case UserDataAttr.RED:
                return "RED";

            case UserDataAttr.GREEN:
                return "GREEN";

            case UserDataAttr.BLUE:
                return "BLUE";

            case UserDataAttr.WHITE:
                return "WHITE";

            case UserDataAttr.YELLOW:
                return "YELLOW";

            case UserDataAttr.MODE:
                return "MODE";

            case UserDataAttr.SPEED:
                return "SPEED";

            case UserDataAttr.BRIGHT:
                return "BRIGHT";

            case UserDataAttr.LENGTH:
                return "LENGTH";
        }
        return null;
    }

    /**
     * Two light types: WY coded 0x00 and RGB coded 0x01.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {LightType.TYPE_WY,LightType.TYPE_RGB})
    public @interface LightType{
        int TYPE_WY=0x00;
        int TYPE_RGB=0x01;
    }

    /**
     * Any other code also reads as "WY", so it cannot be told apart from type 0x00 by its name.
     */
    public String getLigthType(@LightType int type) {
        switch (type) {
            case LightType.TYPE_RGB:
                return "RGB";

            case LightType.TYPE_WY:
                return "WY";
        }
        return "WY";
    }

    /**
     * Sixteen light modes coded 0 to 15.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {LightMode.NORMAL, LightMode.BLINK, LightMode.GRADION, LightMode.RAINBOW, LightMode.PULSE, LightMode.PARTY, LightMode.STAR, LightMode.SECRET, LightMode.NIGHT, LightMode.MORNING, LightMode.READING, LightMode.MEETING, LightMode.DANCING, LightMode.ROMANCE, LightMode.CUSTOM, LightMode.HIGHTEST})
    public @interface LightMode {
        int NORMAL = 0;
        int BLINK = 1;
        int GRADION = 2;
        int RAINBOW = 3;
        int PULSE = 4;
        int PARTY = 5;
        int STAR = 6;
        int SECRET = 7;
        int NIGHT = 8;
        int MORNING = 9;
        int READING = 10;
        int MEETING = 11;
        int DANCING = 12;
        int ROMANCE = 13;
        int CUSTOM = 14;
        int HIGHTEST = 15;
    }

    /**
     * Codes outside 0–15 read as "NORMAL", the same name as code 0.
     */
    public String getLightMode(@LightMode int mode) {
        switch (mode) {
            case LightMode.NORMAL:
                return "NORMAL";

            case LightMode.BLINK:
                return "BLINK";

            case LightMode.GRADION:
                return "GRADION";

            case LightMode.RAINBOW:
                return "RAINBOW";

            case LightMode.PULSE:
                return "PULSE";

            case LightMode.PARTY:
                return "PARTY";

            case LightMode.STAR:
                return "STAR";

            case LightMode.SECRET:
                return "SECRET";

            case LightMode.NIGHT:
                return "NIGHT";

            case LightMode.MORNING:
                return "MORNING";

            case LightMode.READING:
                return "READING";

            case LightMode.MEETING:
                return "MEETING";

            case LightMode.DANCING:
                return "DANCING";

            case LightMode.ROMANCE:
                return "ROMANCE";

            case LightMode.CUSTOM:
                return "CUSTOM";

            case LightMode.HIGHTEST:
                return "HIGHTEST";
        }
        return "NORMAL";
    }

    /**
     * Seven sound codes, 0 to 6.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SoundMode.NORMAL, SoundMode.CLASSIC, SoundMode.JAZZ, SoundMode.POP, SoundMode.ROCK, SoundMode.HEAVY, SoundMode.SOFT})
    public @interface SoundMode {
        int NORMAL = 0;
        int CLASSIC = 1;
        int JAZZ = 2;
        int POP = 3;
        int ROCK = 4;
        int HEAVY = 5;
        int SOFT = 6;
    }

    /**
     * Each of the seven codes maps to its constant's name.
     */
    public String getSoundName(@SoundMode int mode){
        switch (mode) {
            case SoundMode.NORMAL:
                return "NORMAL";

            case SoundMode.CLASSIC:
                return "CLASSIC";

            case SoundMode.JAZZ:
                return "JAZZ";

            case SoundMode.POP:
                return "POP";

            case SoundMode.ROCK:
                return "ROCK";

            case SoundMode.HEAVY:
                return "HEAVY";

            case SoundMode.SOFT:
                return "SOFT";
        }
        // Values with no case read as NORMAL.
        return "NORMAL";
    }


    /**
     * Connection states coded 0 to 3; this class has no name lookup for them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {BTState.FREE,BTState.SCANNING,BTState.CONNECTING,BTState.CONNECTED})
    public @interface  BTState{
        int FREE = 0x00;
        int SCANNING = 0x01;
        int CONNECTING = 0x02;
        int CONNECTED = 0x03;
    }
}
