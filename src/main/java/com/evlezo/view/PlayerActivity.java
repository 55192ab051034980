/*
 * Runs a music player screen on top of a MusicService that it starts and binds. Until
 * onServiceConnected stores mService, receive drops state and song broadcasts; after that, button
 * clicks call the service directly, and broadcasts reach updatePlayState and updateMusicInfo. A
 * self-reposting elapseTask moves the position bar once a second. It is posted when play starts
 * and removed on stop, pause or the start of a drag. A spinning disk and a swinging needle follow
 * the play state, the volume bar mirrors the music stream, and the light checkbox sends a light
 * mode over BluetoothHelper.
 */
package com.evlezo.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicService;
import evdenix.me.player.Playback;

@EActivity(R.layout.activity_player)
public class PlayerActivity extends BaseActivity {

    private static final String TAG = "PlayerActivity";

    /**
     * Needle rotation in degrees. setUpAnimation swings the needle from NEEDLE_START_DEGREE
     * through 0 to NEEDLE_END_DEGREE, and updatePlayState snaps to one end when no animation is
     * wanted.
     */
    public static final int NEEDLE_START_DEGREE = -15;
    public static final int NEEDLE_END_DEGREE = 8;

    /**
     * Last state given to updatePlayState. It starts at 0, and a repeated report of the same state
     * does nothing.
     */
    public int currentState;

    /**
     * Disk animation time saved at pause on platforms before KitKat, which lack Animator.pause.
     * The playing branch seeks back to it after restarting.
     */
    public long currentPlayTime;

    @ViewById
    Toolbar barTitle;

    @ViewById
    TextView txvTitle;

    @ViewById
    ImageButton imbActionRight;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView txvName;

    @ViewById
    TextView txvArtist;

    @ViewById
    ImageView imvDisk;

    @ViewById
    ImageView imvNeedle;

    @ViewById
    TextView txvElapseTime;

    @ViewById
    TextView txvFullTime;

    @ViewById
    SeekBar skbElapse;

    @ViewById
    SeekBar skbVolume;

    @ViewById
    ImageButton btnOrder;

    @ViewById
    ImageButton btnList;

    @ViewById
    ImageButton btnPlay;

    @ViewById
    ImageButton btnPrev;

    @ViewById
    ImageButton btnNext;

    @ViewById
    CheckBox btnMusicLight;

    @SystemService
    AudioManager audioManager;

    // 音乐服务
    private MusicService mService;

    // 音乐服务绑定器
    private MusicService.MusicServiceBinder binder;

    /**
     * Created once in setUpAnimation and reused for every state change, so a paused disk can
     * resume where it stopped.
     */
    private ObjectAnimator diskAnim;
    private ObjectAnimator needleAnim;

    // 灯光数据
    private LightData data;

    // 蓝牙帮助类
    private BluetoothHelper btHelper;

    /**
     * Kept equal to the checkbox's checked state by btnMusicLightClicked.
     */
    private boolean isChecked = false;

    @Override
    protected void initActionBar() {
        // The toolbar is made the support action bar before the base setup runs.
        setSupportActionBar(barTitle);
        super.initActionBar();
    }

    /**
     * Runs once the layout's views are bound. The binding is asynchronous, so mService stays null
     * until onServiceConnected.
     */
    @AfterViews
    void init() {
        // 初始化灯光数据和蓝牙帮助类
        data = AppApplication.getLightData(this);
        btHelper = AppApplication.getBtHelper(getContext());

        // 启动音乐服务
        Intent it = new Intent(getContext(), MusicService.class);
        // Starting the service as well as binding it keeps the service running after onDestroy
        // unbinds.
        startService(it);
        // 绑定服务
        bindService(it, connection, Context.BIND_AUTO_CREATE);
        // 初始化TextView样式
        txvTitle.setSelected(true);
        // 初始化SeekBar样式
        initVolumeSeekBar();

        setUpAnimation();

        // The checkbox starts checked only when the stored light mode is 12, the value that
        // btnMusicLightClicked writes when switching on.
        isChecked = (data.getLightMode() == 12);
        btnMusicLight.setChecked(isChecked);

        skbElapse.setOnSeekBarChangeListener(positionChangeListener);

    }

    /**
     * The bar's range is the music stream's own volume steps, so progress maps one to one onto
     * volume indexes.
     */
    private void initVolumeSeekBar() {
        skbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        skbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        skbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from receiveVolumeChange also reach this callback, with
                // fromUser false. This check keeps them from writing the volume back. Flags 0 show
                // no system volume UI.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    protected void onDestroy() {
        // The service keeps running after unbinding because init also started it. Clearing every
        // main-handler callback stops elapseTask from reposting, and cancel ends the disk
        // animation's infinite repeat.
        unbindService(connection);
        super.onDestroy();
        getMainHandler().removeCallbacksAndMessages(null);
        diskAnim.cancel();
    }

    @Receiver(actions = {"com.evlezo.activity.actions.ACTION_NEW_STATE", "com.evlezo.activity.actions.ACTION_NEW_SONG"})
    void receive(Intent intent) {
        // Until the service connects, onServiceConnected shows its song and state instead.
        if (mService == null) return;
        // An ACTION_NEW_STATE intent without the extra is read as state 0. ACTION_NEW_SONG carries
        // no song, so the service's last music info is read again.
        if (intent.getAction().equals("com.evlezo.activity.actions.ACTION_NEW_STATE")) {
            updatePlayState(intent.getIntExtra("com.evlezo.activity.extras.EXTRA_NEW_STATE", 0),false);
        } else if (intent.getAction().equals("com.evlezo.activity.actions.ACTION_NEW_SONG")) {
            updateMusicInfo(mService.getLastMusicInfo());
        }
    }

    @Receiver(actions = "android.media.VOLUME_CHANGED_ACTION")
    void receiveVolumeChange(Intent intent) {
        // The current music stream volume is read from AudioManager rather than taken from the
        // intent. The setProgress call reaches the volume listener with fromUser false.
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            skbVolume.setProgress(volume);
        }
    }

    @Click
    void imbActionRightClicked() {
        SoundEffectActivity_.intent(getContext()).start();
    }

    @Click
    void imbActionLeftClicked() {
        // Leaves with the default result, unlike btnListClicked.
        finish();
    }

    @Click
    void btnPlayClicked() {
        // Play is passed the service's last music info. The icon and animations are not touched
        // here; they change only through updatePlayState.
        if (mService.isPlaying()) {
            mService.pause();
        } else {
            mService.play(mService.getLastMusicInfo());
        }
    }

    @Click
    void btnOrderClicked() {
        // Steps the order through 0, 1 and 2 in a loop, for example (2 + 1) % 3 = 0. Then it
        // repaints the icon from the service's value.
        int order = (mService.getOrder() + 1) % 3;
        mService.setOrder(order);
        updateOrderState();
    }

    @Click
    void btnPrevClicked() {
        // Clears the old track's progress at once rather than at the next elapseTask tick.
        skbElapse.setProgress(0);
        mService.skipToPrevious();
    }

    @Click
    void btnNextClicked() {
        skbElapse.setProgress(0);
        mService.skipToNext();
    }

    @Click
    void btnListClicked() {
        // Returns RESULT_OK so the caller can tell this exit from the left action's, which sets no
        // result.
        setResult(RESULT_OK);
        finish();
    }

    @Click(R.id.btnMusicLight)
    void btnMusicLightClicked() {
        // The click has already toggled the CheckBox. setChecked makes the view match the field,
        // and both branches then send the full light package with mode 12 or mode 0.
        isChecked = !isChecked;
        btnMusicLight.setChecked(isChecked);
        if(isChecked) {
            data.setLightMode(12);
            btHelper.sendData(data.getPackageData());
        }
        else {
            data.setLightMode(0);
            btHelper.sendData(data.getPackageData());
        }

    }

    /**
     * Stores the service and paints the order, the song and the state. It passes immediately=true,
     * so the needle jumps to its angle instead of swinging.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (MusicService.MusicServiceBinder) service;
            mService = binder.getService();
            updateOrderState();
            updateMusicInfo(mService.getLastMusicInfo());
            updatePlayState(mService.getState(), true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    private SeekBar.OnSeekBarChangeListener positionChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores the setProgress calls made by elapseTask and the prev and next buttons.
            // Progress is a percentage: duration 240000 and progress 25 give 240000 * 25 / 100 =
            // 60000, which is shown and passed to seekTo. A missing track or a zero duration skips
            // the seek.
            if(!fromUser) return;
            if(mService.getLastMusicInfo()==null || mService.getLastMusicInfo().getDuration()==0) return;
            int position = (int) (mService.getLastMusicInfo().getDuration() * progress / 100f);
            skbElapse.setProgress(progress);
            txvElapseTime.setText(ContentUtil.minSec(position));
            mService.seekTo(position);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the periodic updates so they cannot move the thumb while the user drags it.
            getMainHandler().removeCallbacks(elapseTask, null);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 3: playing
            if(mService.getState()==Playback.STATE_PLAYING) {
                // Removing before posting keeps a single chain of elapseTask running.
                getMainHandler().removeCallbacks(elapseTask, null);
                postInMain(elapseTask);
            }
        }
    };

    /**
     * Turns the service position into a percentage. Position 60000 of duration 240000 gives 60000
     * * 100 / 240000 = 25. With no track or a zero duration it shows 0, and a position past the
     * end is clamped to 100. It reposts itself every 1000 ms until removed.
     */
    private Runnable elapseTask = new Runnable() {
        @Override
        public void run() {
            boolean error = mService.getLastMusicInfo()==null || mService.getLastMusicInfo().getDuration()==0;
            int position = mService.getPosition();
            int progress = error ? 0 : position * 100 / mService.getLastMusicInfo().getDuration();
            if(progress>100) progress=100;
            skbElapse.setProgress(progress);
            txvElapseTime.setText(ContentUtil.minSec(position));
            postInMainDelayed(elapseTask, 1000);
        }
    };

    private void setUpAnimation() {
        // One linear turn from 0 to 359 degrees every 15000 ms, repeated forever, so the disk
        // spins at a steady speed.
        diskAnim = ObjectAnimator.ofFloat(imvDisk, "rotation", 0, 359);
        diskAnim.setDuration(15000);
        diskAnim.setRepeatCount(ValueAnimator.INFINITE);
        diskAnim.setRepeatMode(ValueAnimator.RESTART);
        diskAnim.setInterpolator(new LinearInterpolator());

        // Swings from -15 to 0 to 8 degrees in 500 ms. reverse() plays the same path back from 8
        // to -15.
        needleAnim = ObjectAnimator.ofFloat(imvNeedle, "rotation",
                NEEDLE_START_DEGREE, 0, NEEDLE_END_DEGREE);
        needleAnim.setDuration(500);
        needleAnim.setInterpolator(new LinearInterpolator());
    }

    private void updateMusicInfo(MusicInfo info) {
        // A null song blanks the title and artist and shows zero for both times. A new song always
        // starts the elapsed time at zero.
        if(info!=null) {
            txvName.setText(info.getTitle());
            txvArtist.setText(info.getArtist());
            txvFullTime.setText(ContentUtil.minSec(info.getDuration()));
            txvElapseTime.setText(ContentUtil.minSec(0));
        } else {
            txvName.setText(null);
            txvArtist.setText(null);
            txvFullTime.setText(ContentUtil.minSec(0));
            txvElapseTime.setText(ContentUtil.minSec(0));
        }
    }

    /**
     * With immediately true, the needle is set straight to its end angle and the disk is not
     * paused. The disk still starts when the state is playing.
     */
    private void updatePlayState(int state, boolean immediately) {

        if(currentState == state) return;

        // 1 and 2 have already put the needle at its start angle.
        boolean atRest = currentState == Playback.STATE_STOPPED || currentState == Playback.STATE_PAUSED;
        // atRest is read from the previous state before it is overwritten.
        currentState = state;

        switch (state) {
            // 0, 1, 2: not playing
            case Playback.STATE_STOPPED:
            case Playback.STATE_NONE:
            case Playback.STATE_PAUSED:
                btnPlay.setImageResource(R.drawable.ic_player_play);
                getMainHandler().removeCallbacks(elapseTask, null);

                if(!immediately) {

                    // From KitKat on, pause keeps the animator started so the playing branch can
                    // resume it. Older platforms save the play time and cancel.
                    if(diskAnim.isRunning()) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            diskAnim.pause();
                        } else {
                            currentPlayTime = diskAnim.getCurrentPlayTime();
                            diskAnim.cancel();
                        }
                    }

                    // The needle swings back only when it was raised.
                    if(!atRest) needleAnim.reverse();

                } else {
                    imvNeedle.setRotation(NEEDLE_START_DEGREE);
                }
                break;

            // 3: playing
            case Playback.STATE_PLAYING:
                btnPlay.setImageResource(R.drawable.ic_player_pause);
                getMainHandler().removeCallbacks(elapseTask, null);
                postInMain(elapseTask);

                // A paused animator still reports isStarted, so from KitKat on it is resumed. A
                // cancelled one does not, so older platforms fall into the else branch, restart
                // and seek to currentPlayTime, which is 0 before any pause.
                if (diskAnim.isStarted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        diskAnim.resume();
                    } else {
                        diskAnim.start();
                        diskAnim.setCurrentPlayTime(currentPlayTime);
                    }

                } else {
                    diskAnim.start();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        diskAnim.setCurrentPlayTime(currentPlayTime);
                    }
                }

                // The needle swings down only for broadcast changes. On connect it is placed at
                // once.
                if(!immediately) {
                    needleAnim.start();
                } else {
                    imvNeedle.setRotation(NEEDLE_END_DEGREE);
                }
                break;
        }
    }

    private void updateOrderState() {
        // An order outside these three cases leaves the icon unchanged.
        switch (mService.getOrder()) {
            case MusicService.Order.CYCLE:
                btnOrder.setImageResource(R.drawable.ic_player_order_cycle); break;
            case MusicService.Order.SHUFFLE:
                btnOrder.setImageResource(R.drawable.ic_player_order_shuffle); break;
            case MusicService.Order.SINGLE:
                btnOrder.setImageResource(R.drawable.ic_player_order_single); break;
        }
    }

}
