/*
 * Runs two endless animations on a WaveView through one AnimatorSet built in the constructor. The
 * wave shifts sideways once per second while its amplitude rises and falls over five seconds each
 * way. start shows the wave and runs the set; cancel ends it.
 */
package com.evlezo.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.gelitenight.waveview.library.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
    private WaveView mWaveView;
    private TextView tagView;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveView, TextView textView) {
        mWaveView = waveView;
        tagView = textView;
        initAnimation();
    }

    public void start() {
        mWaveView.setShowWave(true);
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    private void initAnimation() {
        List<Animator> animators = new ArrayList<>();

        // horizontal animation.
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                mWaveView, "waveShiftRatio", 0f, 1f);
        // ObjectAnimator calls the view's waveShiftRatio setter. Running 0 to 1 with linear timing
        // and restarting gives a steady scroll.
        waveShiftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        // vertical animation.
        // amplitude swings back and forth between 0.0001 and 0.09
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                mWaveView, "amplitudeRatio", 0.0001f, 0.09f);
        amplitudeAnim.setRepeatCount(ObjectAnimator.INFINITE);
        // REVERSE plays 0.0001 up to 0.09 and back down, so one full swell takes 10 seconds.
        amplitudeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
        }
    }

}
