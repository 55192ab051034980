/*
 * Constant action and extra names for the playback broadcasts: MusicService listens for the
 * command actions, and MusicNotificationManager listens for the change actions that the service
 * sends.
 */
package evdenix.me.player;

public class MusicIntentKey {
    public static final String AUTHORITY = "com.evlezo.activity";

    /**
     * Every action name is the authority plus ".actions." plus its own suffix, so all actions
     * share one prefix and none can clash with extra names.
     */
    public static final String ACTION_PREFIX = AUTHORITY + ".actions.";
    public static final String ACTION_NEW_SONG = ACTION_PREFIX + "ACTION_NEW_SONG";
    public static final String ACTION_NEW_STATE = ACTION_PREFIX + "ACTION_NEW_STATE";

    public static final String ACTION_PLAY = ACTION_PREFIX + "ACTION_PLAY";
    public static final String ACTION_PAUSE = ACTION_PREFIX + "ACTION_PAUSE";
    public static final String ACTION_NEXT = ACTION_PREFIX + "ACTION_NEXT";
    public static final String ACTION_PREV = ACTION_PREFIX + "ACTION_PREV";
    public static final String ACTION_SHUFFLE = ACTION_PREFIX + "ACTION_SHUFFLE";
    public static final String ACTION_CYCLE = ACTION_PREFIX + "ACTION_CYCLE";
    public static final String ACTION_SINGLE = ACTION_PREFIX + "ACTION_SINGLE";

    public static final String EXTRA_PREFIX = AUTHORITY + ".extras.";
    /**
     * MusicService puts the new int playback state under this key in each ACTION_NEW_STATE
     * broadcast.
     */
    public static final String EXTRA_NEW_STATE = EXTRA_PREFIX + "EXTRA_NEW_STATE";
}
