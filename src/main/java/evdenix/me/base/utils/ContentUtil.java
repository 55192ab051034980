package evdenix.me.base.utils;

import java.util.Locale;

public class ContentUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String nullIfEmpty(String text) {
        return isEmpty(text) ? null : text;
    }

    /**
     * Milliseconds as "mm:ss"; minutes go past 59 rather than roll into hours.
     */
    public static String minSec(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The length of a media file, given in milliseconds, as "mm:ss".
     */
    public static String getMediaFileTimeLength(int duration) {
        return minSec(duration);
    }
}
