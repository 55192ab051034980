/*
 * Builds the media-style playback notification from MusicService's current song and its isPlaying
 * flag, with previous, play/pause and next buttons. Each button fires a broadcast PendingIntent
 * restricted to this app's package. startNotification registers this object as a receiver and puts
 * the service in the foreground. Every later ACTION_NEW_SONG or ACTION_NEW_STATE broadcast then
 * rebuilds and reposts the notification, until stopNotification undoes both steps.
 * createNotification reads the artist and title of getLastMusicInfo, so the service must have a
 * song set before the first start or update.
 */
package evdenix.me.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import me.evdenix.medionled.R;

/**
 * Owns the playback notification. While started, it listens for ACTION_NEW_SONG and
 * ACTION_NEW_STATE to redraw it.
 */
public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * The same ID is used by startForeground, notify and cancel, so every update replaces one
     * notification.
     */
    private static final int NOTIFICATION_ID = 444;
    /**
     * All intents share this request code but have different actions, so each PendingIntent is
     * distinct. FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
     */
    private static final int REQUEST_CODE = 100;

    private static final String TAG = LogHelper.makeLogTag(MusicNotificationManager.class);

    private final MusicService mService;
    private final NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final PendingIntent shuffleIntent;
    private final PendingIntent mCycletent;

    private final int mNotificationColor;

    /**
     * Ensures the receiver is registered at most once and that unregistering happens only after a
     * registration.
     */
    private boolean mStarted = false;

    public MusicNotificationManager(MusicService service) {
        mService = service;
        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mService.getPackageName();
        // setPackage limits delivery to this app, where MusicService's control receiver handles
        // these actions.
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        shuffleIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_SHUFFLE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mCycletent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(MusicIntentKey.ACTION_CYCLE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Clears any notification from this app that was left posted before the manager existed.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification, puts the service in the foreground and starts
     * listening for song and state changes to keep the notification updated.
     */
    public void startNotification() {
        if (!mStarted) {
            Notification notification = createNotification();
            if (notification != null) {

                IntentFilter filter = new IntentFilter();
                filter.addAction(MusicIntentKey.ACTION_NEW_SONG);
                filter.addAction(MusicIntentKey.ACTION_NEW_STATE);
                // Registration happens only after a notification is built, so updates start
                // arriving while the service is in the foreground.
                mService.registerReceiver(this, filter);

                // On this first build mStarted is still false. setNotificationPlaybackState
                // therefore calls stopForeground and skips setOngoing, and only then does
                // startForeground run.
                mService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Removes the notification, stops listening for song and state changes and takes
     * the service out of the foreground. Has no effect if not started.
     */
    public void stopNotification() {
        if (mStarted) {
            // The flag is cleared before the calls that can throw, so a later start can register
            // again.
            mStarted = false;
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. The exception is swallowed so that stopForeground still runs.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
            }
            mService.stopForeground(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogHelper.d(TAG, "Received intent with action " + action);
        // ACTION_NEW_SONG and ACTION_NEW_STATE are registered. Rebuilding re-reads the current song
        // and whether it is playing.
        switch (action) {
            case MusicIntentKey.ACTION_NEW_SONG:
            case MusicIntentKey.ACTION_NEW_STATE:
                // Each song or state change rebuilds the whole notification, so the play/pause
                // button always matches the current isPlaying value.
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
                break;
            default:
                LogHelper.w(TAG, "Unknown intent ignored. Action=", action);
        }
    }

    /**
     * Creates Notification object
     *
     * @return a Notification created from the current song and the playback state.
     */
    private Notification createNotification() {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService);

        // Action order is previous at index 0, play/pause at 1 and next at 2. The compact-view
        // index below depends on this order.
        notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                mService.getString(R.string.label_previous), mPreviousIntent);

        addPlayPauseAction(notificationBuilder);
        notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                mService.getString(R.string.label_next), mNextIntent);

        MusicInfo musicInfo = mService.getLastMusicInfo();

        // Index 2 means the collapsed notification shows only the next button.
        notificationBuilder
                .setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(
                        2))

                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                .setUsesChronometer(true)

                .setContentTitle(musicInfo.getArtist())
                .setContentText(musicInfo.getTitle());

        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        LogHelper.d(TAG, "updatePlayPauseAction");
        String label;
        int icon;
        PendingIntent intent;
        // While playing, the button shows pause and fires ACTION_PAUSE; otherwise it shows play
        // and fires ACTION_PLAY.
        if (mService.isPlaying()) {
            label = mService.getString(R.string.label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            intent = mPauseIntent;
        } else {
            label = mService.getString(R.string.label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * After start, this marks the notification ongoing so the user cannot swipe it away. Before
     * start, it calls stopForeground(true) instead.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {

        if (!mStarted) {
            LogHelper.d(TAG, "updateNotificationPlaybackState. cancelling notification!");
            mService.stopForeground(true);
            return;
        }

        builder.setOngoing(true);
    }

}
