// Stand-in for AndroidUtilCode (com.blankj.utilcode): app state helpers.
package com.blankj.utilcode.util;

import android.app.ActivityManager;

public final class AppUtils {

    private AppUtils() {
    }

    /** True when this app's process has foreground importance (one of its screens is shown). */
    public static boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
