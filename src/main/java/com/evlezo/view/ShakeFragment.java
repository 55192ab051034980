/*
 * Turns a phone shake into a lighting or music action picked in settings. ShakeManager reports
 * shakes to a listener that is attached between onResume and onPause. Each shake stops the manager
 * and plays a rotate animation, a vibration and a sound. Two seconds later it restarts detection
 * and runs the action chosen by shakePosition: 0 a random RGB colour, 1 toggling the light, 2 play
 * or pause, 3 next track. Light changes go through the shared LightData and BluetoothHelper, music
 * actions need the host's MusicService, and returning from the settings screen through
 * REQUEST_SETTING refreshes the caption.
 */
package com.evlezo.view;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.Enum.UserDataAttr;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.model.ShakeManager;

import java.util.Random;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseFragment;
import evdenix.me.player.MusicService;

@EFragment(R.layout.fragment_shake)
public class ShakeFragment extends BaseFragment {

    /**
     * Request code for ShakeSettingActivity; resultSetting is bound to it, so coming back from
     * settings refreshes the caption.
     */
    public static final int REQUEST_SETTING = 9;
    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionRight, imbActionLeft;
    @ViewById
    ImageView imvShake;
    @ViewById
    TextView txvCurrent;
    @ViewById
    Button btnSetting;
    @Pref
    AppPreferences_ pref;

    int mSoundId;
    private Vibrator mVibrator;
    private SoundPool mSoundPool;
    private ShakeManager mShakeManager = null;
    private boolean inShaking = false;
    private ObjectAnimator shakeAnim;
    private LightData data;
    private BluetoothHelper btHelper;
    private MusicService mService;
    private LocalBroadcastManager broadcastManager;

    @AfterViews
    void init() {
        // The host must be a HomeActivity; its music service is taken here only if already
        // connected, otherwise it arrives later through onConnectMusicService.
        HomeActivity activity = (HomeActivity) getHostActivity();
        if (activity.isMusicConnected)
            mService = activity.musicService;
        // Runs after views are bound, since the animator targets imvShake and the caption writes
        // txvCurrent.
        setUpAnim();
        updateCenterText();

        data = AppApplication.getLightData(getContext());
        btHelper = AppApplication.getBtHelper(getContext());

        mVibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
        mShakeManager = new ShakeManager(getContext());
        // A pool of at most one stream on the system audio stream; load returns the id that
        // onShake later plays.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(getContext(), R.raw.shake_sound_male, 1);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause clearing the listener, so shakes are handled only while the fragment
        // is resumed.
        mShakeManager.setOnShakeListener(shakeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mShakeManager.setOnShakeListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover a view torn down before init created these objects.
        if (mShakeManager != null)
            mShakeManager.stop();
        if (mSoundPool != null)
            mSoundPool.release();
    }

    public void onConnectMusicService(MusicService service) {
        mService = service;
    }

    @OnActivityResult(REQUEST_SETTING)
    void resultSetting(int resultCode, Intent data) {
        updateCenterText();
    }

    @Click
    void imbActionRightClicked() {
        getHostActivity().startActivityForResult(PlayerActivity_.intent(getContext()).get()
                , HomeActivity.REQUEST_PLAYER);
    }

    @Click
    void imbActionLeftClicked() {
        if (getHostActivity() instanceof HomeActivity)
            ((HomeActivity) getHostActivity()).showDrawer();
    }

    @Click
    void btnSettingClicked() {
        startActivityForResult(ShakeSettingActivity_.intent(getContext()).get(),
                REQUEST_SETTING);
    }

    private void updateCenterText() {
        String text = null;
        // Maps shakePosition 0 to 3 to the caption for that action; the same numbers select the
        // action in onShake.
        switch (pref.shakePosition().get()) {
            case 0:
                text = getString(R.string.bulbColor);
                break;
            case 1:
                text = getString(R.string.turnLight);
                break;
            case 2:
                text = getString(R.string.playPause);
                break;
            case 3:
                text = getString(R.string.nextSong);
                break;
        }
        txvCurrent.setText(getString(R.string.currentShakeSetting, text));
    }

    public void setUpAnim() {
        // Five keyframes give four equal 375 ms segments over the 1500 ms run, tilting the icon
        // from 0 to -10, 10, -10 and back to 0 degrees.
        shakeAnim = ObjectAnimator.ofFloat(imvShake, "rotation", 0, -10, 10, -10, 0);
        shakeAnim.setDuration(1500);
        shakeAnim.setInterpolator(new LinearInterpolator());
    }

    public void startVibrato() {
        // The pattern lasts 500 + 200 + 500 + 200 = 1400 ms, so it ends before the 2000 ms delay
        // in onShake cancels the vibrator.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1); // 停500ms振动200ms，共两次，不重复
    }

    /**
     * 摇晃检测回调
     */
    private ShakeManager.OnShakeListener shakeListener = new ShakeManager.OnShakeListener() {
        public void onShake() {
            if (inShaking) return;
            // Detection is stopped for the length of the effect and restarted by the delayed task
            // two seconds later.
            mShakeManager.stop();
            shakeAnim.start();
            startVibrato();
            // Full volume on both channels, priority 1, no loop and normal rate, so the sound
            // plays once.
            mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);

            // The no-argument Handler posts to the looper of the thread that delivers onShake; the
            // 2000 ms delay outlasts the 1500 ms animation and the 1400 ms vibration.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVibrator.cancel();
                    // A view destroyed meanwhile has stopped its manager for good.
                    if (getView() != null)
                        mShakeManager.start();
                    inShaking = false;
                    Random random = null;
                    switch (pref.shakePosition().get()) {
                        case 1:
                            // Flips the stored on state, tells local listeners the new value, then
                            // sends the updated packet to the light.
                            boolean isOn = !data.isOn();
                            data.setOn(isOn);
                            broadcastManager.sendBroadcast(new Intent("me.evdenix.medionled.actions.ACTION_LIGHT_ON_OFF")
                                    .putExtra("me.evdenix.medionled.actions.EXTRA_LIGHT_ON_OFF", isOn));
                            btHelper.sendData(data.getPackageData());
                            break;
                        case 2:
                            // Cases 2 and 3 use mService, which is set only in init when the host
                            // is connected or by onConnectMusicService; until then they do nothing.
                            if (mService == null)
                                break;
                            if (mService.isPlaying())
                                mService.pause();
                            else
                                mService.play(mService.getLastMusicInfo());
                            break;
                        case 3:
                            if (mService == null)
                                break;
                            // After skipping, playback is started from getLastMusicInfo if the
                            // service is not already playing.
                            mService.skipToNext();
                            if (!mService.isPlaying())
                                mService.play(mService.getLastMusicInfo());
                            break;
                        case 0:
                            random = new Random();
                            data.setLightMode(0);
                            data.setLightType(LightType.TYPE_RGB);
                            // nextInt(255) gives 0 to 254, and the byte cast keeps the low eight
                            // bits, so 200 is stored as -56 with the same bit pattern.
                            data.setDataValue(UserDataAttr.RED, (byte) random.nextInt(255));
                            data.setDataValue(UserDataAttr.GREEN, (byte) random.nextInt(255));
                            data.setDataValue(UserDataAttr.BLUE, (byte) random.nextInt(255));
                            btHelper.sendData(data.getPackageData());
                            break;
                    }
                }
            }, 2000);
        }
    };

    @Override
    public float getFragmentIndex() {
        return 3f;
    }
}
