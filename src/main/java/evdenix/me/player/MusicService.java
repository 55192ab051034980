/*
 * An Android service that owns music playback. It loads the track list through MusicLoader, plays
 * tracks through Playback, and tracks the current song, playback state and play order. Commands
 * come from three places: bound clients calling its methods, control broadcasts such as the
 * notification buttons, and start intents for alarm playback and the sleep timer. Song and state
 * changes go out as ACTION_NEW_SONG and ACTION_NEW_STATE broadcasts, which
 * MusicNotificationManager uses to redraw. Playback reports back through the callback: a status
 * change becomes setState, and completion advances with skipToNext.
 */
package evdenix.me.player;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.view.SleepAssistantActivity;

import java.util.List;

import me.evdenix.medionled.R;

import org.apache.commons.collections4.CollectionUtils;

public class MusicService extends Service {

    /**
     * The message code for the delayed sleep-timer stop posted to the handler.
     */
    public static int MSG_STOP_MUSIC = 1;
    private AlarmManager alarmManager;
    private static final String TAG = LogHelper.makeLogTag(MusicService.class);

    private MusicLoader musicLoader;
    private Playback playback;

    /**
     * The current song, null until something is played or selected. setMusicInfo compares it by
     * reference.
     */
    private MusicInfo lastMusicInfo;

    /**
     * Changed only through setState, which Playback's status callback drives.
     */
    private int state = Playback.STATE_NONE;

    /**
     * One of the Order constants. The default CYCLE walks the title-sorted list with wrap-around.
     */
    @Order
    private int order = Order.CYCLE;

    private MusicNotificationManager notificationManager;

    private WeakHandler handler;
    private AppPreferences_ appPreferences;

    // Method which starts a intent to StopMusicAtTime
    public static void startStopMusicAtTime(Context context, long time) {

        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC_AT_TIME");
        intent.putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_STOP_MUSIC_AT_TIME", time);

        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
       // Each bind gets a new binder, but every binder returns this same service.
       return new MusicServiceBinder();
    }

    public class MusicServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "onCreate");

        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // The first getInstance runs the MediaStore query synchronously inside onCreate.
        musicLoader = MusicLoader.getInstance(getContentResolver());

        playback = new Playback(this);
        // The callback must be set before any play, or state changes and completions never reach
        // setState and skipToNext.
        playback.setCallback(callback);  

        notificationManager = new MusicNotificationManager(this);

        registerReceiver(controlReceiver, getFilter());

        // When the timer fires, the handler drops any duplicate stop messages, cancels the
        // sleep-timeout alarm and pauses. Playback keeps its current song and position.
        handler = new WeakHandler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_STOP_MUSIC) {
                    handler.removeMessages(MSG_STOP_MUSIC);
                    alarmManager.cancel(SleepAssistantActivity.getSleepTimeoutPI(MusicService.this));
                    pause();
                }
                return false;
            }
        });

        appPreferences = new AppPreferences_(this);
        // Re-arms a sleep timer saved in preferences if its time has not yet passed. It goes
        // through a start intent, so it reaches the same handler path as a fresh request.
        long alarmTime = appPreferences.shutDownMillis().get();
        if (alarmTime > System.currentTimeMillis()) {
            startStopMusicAtTime(this, alarmTime);
        }
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy");

        // The pending stop is cleared first, so no pause message can run against a stopped
        // Playback.
        handler.removeMessages(MSG_STOP_MUSIC);
        playback.stop(false);
        unregisterReceiver(controlReceiver);
        notificationManager.stopNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // The system will not restart the service after killing it. A saved sleep timer comes back
        // only through onCreate on the next start.
        return START_NOT_STICKY;    
    }

    @Override
    public void onStart(Intent intent, int startId) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "me.evdenix.medionled.actions.ACTION_ALARM_PLAY_MUSIC":
                    // Zero is the default and means no song was given, so nothing happens.
                    long songId = intent.getLongExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID", 0l);
                    if (songId != 0l) {
                        MusicInfo newMusicInfo = musicLoader.findMusicInfoById(songId);
                        if (newMusicInfo != null) {
                            // Plays the alarm song from the start. SINGLE order makes getMusicInfo
                            // return the same track, so each completion replays it.
                            skipToMusic(newMusicInfo);
                            seekTo(0);
                            setOrder(Order.SINGLE);
                        }
                    }
                    break;
                case "me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC_AT_TIME":
                    
                    // Any earlier timer is removed first, so a new time replaces it instead of
                    // adding a second stop.
                    handler.removeMessages(MSG_STOP_MUSIC);
                    
                    Long alarmStopTime = intent.getLongExtra("me.evdenix.medionled.extras.EXTRA_ALARM_STOP_MUSIC_AT_TIME", 0l);
                    // Because removal already happened, sending a time of 0 simply cancels the
                    // timer.
                    if (alarmStopTime == 0l) {
                        // abort
                        return;
                    }
                    Message msg = new Message();
                    msg.what = MSG_STOP_MUSIC;
                    // For example, a stop time 600000 ms ahead gives a 600000 ms delay. A past
                    // time gives a negative delay, which Handler treats as zero, so the pause
                    // happens at once.
                    long timeToSleep = alarmStopTime - System.currentTimeMillis();
                    
                    handler.sendMessageDelayed(msg,timeToSleep);
                    break;
                case "me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC":
                    
                    // An immediate stop that matches the handler's path: drop the pending timer,
                    // cancel the alarm and pause.
                    handler.removeMessages(MSG_STOP_MUSIC);
                    
                    alarmManager.cancel(SleepAssistantActivity.getSleepTimeoutPI(this));
                    pause();
                    break;
                default:
                    break;
            }
        }
    }

    public List<MusicInfo> getMusicList() {
        return musicLoader.getMusicList();
    }

    /**
     * ACTION_NEW_SONG is sent only when the reference changes. Because sendBroadcast is
     * asynchronous, receivers read the field that is set just below.
     */
    public void setMusicInfo(MusicInfo musicInfo) {
        if (musicInfo != this.lastMusicInfo) {
            sendBroadcast(new Intent(MusicIntentKey.ACTION_NEW_SONG));
        }

        this.lastMusicInfo = musicInfo;
    }

    public MusicInfo getLastMusicInfo() {
        return lastMusicInfo;
    }

    // Accepts playback states 0 to 3; 3 means playing
    public void setState(int state) {
        // Any other value is ignored completely, with no broadcast, no side effects and no change
        // to state.
        if (state == Playback.STATE_NONE ||
            state == Playback.STATE_STOPPED ||
            state == Playback.STATE_PAUSED ||
            state == Playback.STATE_PLAYING) {

            // The broadcast fires only on a real change, but the Bluetooth and notification steps
            // below run on every valid call.
            if (this.state != state) {
                sendBroadcast(new Intent(MusicIntentKey.ACTION_NEW_STATE).putExtra(
                    MusicIntentKey.EXTRA_NEW_STATE, state));
            }
            switch (state) {
                case Playback.STATE_STOPPED:
                    // Stopped and paused both arm the automatic Bluetooth disconnect.
                    BluetoothHelper.setAutoDisconnectBC(this);
                    break;
                case Playback.STATE_PAUSED:
                    BluetoothHelper.setAutoDisconnectBC(this);
                    break;
                case Playback.STATE_PLAYING:
                    // 使蓝牙连接时间保持在可以播放音乐的时间内
                    BluetoothHelper.cancelAutoDisconnectBC(this);
                    // The notification is started only when playback begins. startNotification
                    // ignores repeat calls, and the notification is stopped only in onDestroy.
                    notificationManager.startNotification();
                    break;
                default:
                    break;
            }
            this.state = state;
        }

    }

    public int getState() {
        return state;
    }

    @Order
    public int getOrder() {
        return order;
    }

    /**
     * No broadcast is sent, so the notification does not show the order.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getPosition() {
        return playback.getCurrentStreamPosition();
    }

    private IntentFilter getFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicIntentKey.ACTION_PLAY);
        intentFilter.addAction(MusicIntentKey.ACTION_PAUSE);
        intentFilter.addAction(MusicIntentKey.ACTION_NEXT);
        intentFilter.addAction(MusicIntentKey.ACTION_PREV);
        intentFilter.addAction(MusicIntentKey.ACTION_CYCLE);
        intentFilter.addAction(MusicIntentKey.ACTION_SHUFFLE);
        intentFilter.addAction(MusicIntentKey.ACTION_SINGLE);
        return intentFilter;
    }

    /**
     * Unknown actions are ignored. PLAY passes lastMusicInfo, which play replaces with a chosen
     * track if it is null.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case MusicIntentKey.ACTION_PAUSE:
                    pause();
                    break;
                case MusicIntentKey.ACTION_PLAY:
                    play(lastMusicInfo);
                    break;
                case MusicIntentKey.ACTION_PREV:
                    skipToPrevious();
                    break;
                case MusicIntentKey.ACTION_NEXT:
                    skipToNext();
                    break;
                case MusicIntentKey.ACTION_SHUFFLE:
                    setOrder(Order.SHUFFLE);
                    break;
                case MusicIntentKey.ACTION_CYCLE:
                    setOrder(Order.CYCLE);
                    break;
                case MusicIntentKey.ACTION_SINGLE:
                    setOrder(Order.SINGLE);
                    break;
            }
        }
    };

    public boolean isPlaying() {
        return playback.isPlaying();
    }

    /**
     * With an empty library it shows a toast and does nothing. With a null argument it picks the
     * next track by the current order; under CYCLE with no current song, that is the first track
     * by title.
     */
    public void play(MusicInfo musicInfo) {

        if (CollectionUtils.isEmpty(getMusicList())) {
            Toast.makeText(this, R.string.noMusicToPlay, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(musicInfo==null){
            musicInfo = getMusicInfo(true);
        }
        
        setMusicInfo(musicInfo);

        playback.play(musicInfo);
    }

    /**
     * Unlike play, there is no check for an empty library.
     */
    public void skipToMusic(MusicInfo musicInfo) {

        setMusicInfo(musicInfo);
        playback.play(musicInfo);
    }

    public void seekTo(int pos) {

        playback.seekTo(pos);
    }

    public void pause() {

        playback.pause();
    }

    public void resume() {

        playback.play(lastMusicInfo);
    }

    public void stop() {
        playback.stop(true);
    }

    /**
     * Selects the next track and resets the position to 0, but starts it only if already playing;
     * otherwise it changes the selection only. Completion also comes here.
     */
    public void skipToNext() {
        
        MusicInfo next =getMusicInfo(true); 
                
        setMusicInfo(next);
        
        playback.setCurrentStreamPosition(0);
        
        if(state == Playback.STATE_PLAYING){
            playback.play(next);
        }
    }

    public void skipToPrevious() {
        

        // The same steps as skipToNext, moving backwards.
        MusicInfo previous =getMusicInfo(false); 
                
        setMusicInfo(previous);
        
        playback.setCurrentStreamPosition(0);
        
        if(state == Playback.STATE_PLAYING){
            playback.play(previous);
        }
    }

    /**
     * SINGLE returns the current song, or the first in title order if none, so next, previous and
     * completion all repeat it. Otherwise the choice wraps: in CYCLE with 3 tracks and the current
     * one at index 2, next gives index 0.
     */
    private MusicInfo getMusicInfo(boolean isNext) {
        if (order == Order.SINGLE) {
            if(lastMusicInfo==null){
               return musicLoader.nextMusic(null, false);
            }
            return lastMusicInfo;
        } else {
            boolean isShuffle = order == Order.SHUFFLE;
            if(isNext){
                return musicLoader.nextMusic(lastMusicInfo, isShuffle);
            }else{
                return musicLoader.prevMusic(lastMusicInfo, isShuffle);
            }
        }
    }

    /**
     * Completion advances according to the order, status changes go to setState, and errors are
     * not acted on.
     */
    private Playback.Callback callback = new Playback.Callback() {

        @Override
        public void onCompletion() {
            skipToNext();
        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            setState(state);
        }

        @Override
        public void onError(String error) {

        }
    };

    /**
     * The order constants live in an annotation type, which also marks the order field and its
     * getter.
     */
    public @interface Order {
        int CYCLE = 0;
        int SHUFFLE = 1;
        int SINGLE = 2;
    }
}
