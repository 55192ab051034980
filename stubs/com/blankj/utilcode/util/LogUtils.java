// Stand-in for AndroidUtilCode (com.blankj.utilcode): logging helper.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    /** Logs the contents, joined by spaces, at info level. */
    public static void i(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content);
        }
        Log.i(TAG, sb.toString());
    }
}
