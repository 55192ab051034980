/*
 * Shared string constants naming intent actions and extra keys for alarms, music playback, sleep
 * timeout, light switching, toasts and app updates, plus the alarm base URI and an alarm
 * notification id. Every string derives from AUTHORITY through ACTION_PREFIX or EXTRA_PREFIX, so
 * senders and receivers match on identical values only by using these constants.
 */
package evdenix.me.base.component;

import android.net.Uri;

/**
 * 关于Intent中用的一些Action和Extra的定义
 *
 */
public class IntentKey {

    /**
     * Root of all the action and extra strings below and the host of ALARM_BASE_URI; changing it
     * changes every derived value at once, e.g. ACTION_PREFIX becomes AUTHORITY plus ".actions.".
     */
    public static final String AUTHORITY = "me.evdenix.medionled";
    /**
     * 日常唤醒的alarm
     * alarm://me.evdenix.medionled
     */
    public static final Uri ALARM_BASE_URI = Uri.parse("alarm://" + AUTHORITY);

    /**
     * An example action is "me.evdenix.medionled.actions.ACTION_ALARM_CONTENT".
     */
    public static final String ACTION_PREFIX = AUTHORITY + ".actions.";
    /**
     * Extra keys built on this prefix read as, e.g.,
     * "me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID"; those built on ACTION_PREFIX instead
     * carry ".actions." in their key, so the exact constant, not a retyped string, must be used
     * when reading them.
     */
    public static final String EXTRA_PREFIX = AUTHORITY + ".extras.";

    /**
     * 日常唤醒的alarm被触发
     */
    public static final String ACTION_ALARM_CONTENT = ACTION_PREFIX + "ACTION_ALARM_CONTENT";
    /**
     * 开始播放指定的音乐
     */
    public static final String ACTION_ALARM_PLAY_MUSIC = ACTION_PREFIX + "ACTION_ALARM_PLAY_MUSIC";
    /**
     * 停止播放音乐
     */
    public static final String ACTION_ALARM_STOP_MUSIC = ACTION_PREFIX + "ACTION_ALARM_STOP_MUSIC";

    /**
     * 在设定的时间停止播放
     */
    public static final String ACTION_ALARM_STOP_MUSIC_AT_TIME = ACTION_PREFIX + "ACTION_ALARM_STOP_MUSIC_AT_TIME";

    /**
     * 睡眠超时
     */
    public static final String ACTION_SLEEP_TIMEOUT = ACTION_PREFIX + "ACTION_SLEEP_TIMEOUT";
    /**
     * 设置日常唤醒的闹钟
     */
    public static final String ACTION_SETTING_ALARM = ACTION_PREFIX + "ACTION_SETTING_ALARM";


    /**
     * 断开连接
     */
    public static final String ACTION_DISCONNECT_AUTO = ACTION_PREFIX + "ACTION_DISCONNECT_AUTO";

    /**
     * 检查android-in-app更新
     */
    public static final String ACTION_CHECK_UPDATE_IN_APP = ACTION_PREFIX + "ACTION_CHECK_UPDATE_IN_APP";
    /**
     * 更新app的下载地址
     */
    public static final String ACTION_UPLOAD_UPDATE_IN_APP = ACTION_PREFIX + "ACTION_UPLOAD_UPDATE_IN_APP";
    /**
     * 检查蒲公英服务器上得更新
     */
    public static final String ACTION_CHECK_UPDATE_IN_PGYER = ACTION_PREFIX + "CHECK_UPDATE_IN_PGYER";

    /**
     * 发出下载android-in-app的地址
     */
    public static final String ACTION_DOWNLOAD_APP = ACTION_PREFIX + "ACTION_DOWNLOAD_APP";

    /**
     * 打开关闭灯请求
     */
    public static final String ACTION_LIGHT_ON_OFF = ACTION_PREFIX + "ACTION_LIGHT_ON_OFF";
    /**
     * 打开Light的参数
     */
    public static final String EXTRA_LIGHT_ON_OFF = ACTION_PREFIX + "EXTRA_LIGHT_ON_OFF";
    /**
     * 提示信息
     */
    public static final String ACTION_UPLOAD_SCREEN_INFO = ACTION_PREFIX + "ACTION_UPLOAD_SCREEN_INFO";
    /**
     * 提示信息
     */
    public static final String EXTRA_SHOW_TOAST = ACTION_PREFIX + "EXTRA_SHOW_TOAST";
    /**
     * toast内容
     */
    public static final String EXTRA_TOAST_CONTENT = ACTION_PREFIX + "EXTRA_TOAST_CONTENT";

    /**
     * 是否显示提示信息
     */
    public static final String EXTRA_SHOW_TIPS = EXTRA_PREFIX + "EXTRA_SHOW_TIPS";

    /**
     * 闹钟ID
     */
    public static final String EXTRA_ALARM_SOUND_ID = EXTRA_PREFIX + "EXTRA_ALARM_SOUND_ID";

    /**
     * 闹钟名称
     */
    public static final String EXTRA_ALARM_SOUND_NAME = EXTRA_PREFIX + "EXTRA_ALARM_SOUND_NAME";
    /**
     * 闹钟颜色的Position
     */
    public static final String EXTRA_ALARM_COLOR_POSITION = EXTRA_PREFIX + "EXTRA_ALARM_COLOR_POSITION";
    /**
     * 闹钟一直播放音乐直到哪个时刻
     */
    public static final String EXTRA_ALARM_STOP_MUSIC_AT_TIME = EXTRA_PREFIX + "EXTRA_ALARM_STOP_MUSIC_AT_TIME";
    /**
     * 下载地址
     */
    public static final String EXTRA_DOWNLOAD_URL = EXTRA_PREFIX + "EXTRA_DOWNLOAD_URL";
    /**
     * Notification的ID
     */
    public static final int ALARM_NOTIFICATION_ID = 123;
}
