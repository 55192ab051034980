package evdenix.me.player;

import android.util.Log;

/**
 * Log tags from class names, and messages built from several parts.
 */
public class LogHelper {

    // Tags longer than 23 characters are rejected by Log.isLoggable before API 24.
    private static final int MAX_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String name = cls.getSimpleName();
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public static void d(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void w(String tag, Object... messages) {
        Log.w(tag, join(messages));
    }

    private static String join(Object... messages) {
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            sb.append(message);
        }
        return sb.toString();
    }
}
