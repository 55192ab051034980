/*
 * Lets the user pick one of six sound-effect presets for the lights and sends each choice over
 * Bluetooth. A tap on a panel first goes to turnOffIfSelected. If that panel is already selected,
 * the mode drops back to NORMAL. Otherwise the click handler sets its own SoundMode, sends the
 * packed LightData, stores the panel index in the static position and redraws the badges. Because
 * position is static, it outlives any one instance, so init can restore the badge when the screen
 * is reopened. init must run after the panel fields are bound, since it builds the views array
 * that updateBadge reads.
 */
package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.SoundMode;
import com.evlezo.bluetooth.data.LightData;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_sound_effect2)
public class SoundEffectActivity extends BaseActivity {

    //Mode
    public static final int POSITION_NONE = -1;
    /**
     * current state
     */
    public static int position = POSITION_NONE;
    @ViewById
    Toolbar barTitle;

    @SuppressWarnings("unused")
    @ViewById
    ImageButton imbActionLeft;

    @SuppressWarnings("unused")
    @ViewById
    BGABadgeImageView panelSoft;

    @SuppressWarnings("unused")
    @ViewById
    BGABadgeImageView panelClassical;

    @SuppressWarnings("unused")
    @ViewById
    BGABadgeImageView panelJazz;

    @SuppressWarnings("unused")
    @ViewById
    BGABadgeImageView panelPop;

    @SuppressWarnings("unused")
    @ViewById
    BGABadgeImageView panelRock;

    @SuppressWarnings("unused")
    @ViewById
    BGABadgeImageView panelBass;

    @SuppressWarnings("unused")
    @ViewById
    TextView txvTitle;

    /**
     * Array order defines the indices that the click handlers pass to turnOffIfSelected and store
     * in position.
     */
    private BGABadgeImageView[] views;
    private BluetoothHelper btHelper;
    private LightData data;
    /**
     * Decoded once in init and reused as the badge drawable for whichever panel is selected.
     */
    private Bitmap selector;

    @SuppressWarnings("unused")
    @AfterViews
    void init() {
        barTitle.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btHelper = AppApplication.getBtHelper(getContext());
        data = AppApplication.getLightData(getContext());
        // Built here rather than at declaration because the panel fields are still null until view
        // binding has run.
        views = new BGABadgeImageView[]{panelSoft, panelClassical, panelJazz, panelPop, panelRock, panelBass};
        selector = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effet_selector);

        // A preset chosen on an earlier visit is redrawn here; with POSITION_NONE the badges are
        // left as the layout shows them.
        if (position != POSITION_NONE) {//已经有配置,更新状态
            updateBadge();
        }
    }


    @SuppressWarnings("unused")
    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @SuppressWarnings("unused")
    @Click
    void panelSoftClicked() {
        // If Soft is already selected, turnOffIfSelected switches it off and nothing else happens here.
        if (!turnOffIfSelected(0)) {
            // Soft is index 0 but sends mode 6, because mode 0 is what turnOffIfSelected sends when a panel is
            // switched off.
            data.setSoundMode(SoundMode.SOFT);
            btHelper.sendData(data.getPackageData());//发送配置
            // position must be updated before updateBadge, which reads it to decide which panel
            // gets the badge.
            position = 0;
            updateBadge();
        }
    }

    @SuppressWarnings("unused")
    @Click
    void panelClassicalClicked() {
        // Switching straight from another preset, e.g. position 0 to Classical, makes
        // turnOffIfSelected(1) return false, so only the CLASSIC packet is sent, with no NORMAL in
        // between.
        if (!turnOffIfSelected(1)) {
            data.setSoundMode(SoundMode.CLASSIC);
            btHelper.sendData(data.getPackageData());//发送配置
            position = 1;
            updateBadge();
        }
    }

    @SuppressWarnings("unused")
    @Click
    void panelJazzClicked() {
        if (!turnOffIfSelected(2)) {
            data.setSoundMode(SoundMode.JAZZ);
            btHelper.sendData(data.getPackageData());//发送配置
            position = 2;
            updateBadge();
        }
    }

    @SuppressWarnings("unused")
    @Click
    void panelPopClicked() {
        if (!turnOffIfSelected(3)) {
            data.setSoundMode(SoundMode.POP);
            btHelper.sendData(data.getPackageData());//发送配置
            position = 3;
            updateBadge();
        }
    }

    @SuppressWarnings("unused")
    @Click
    void panelRockClicked() {
        if (!turnOffIfSelected(4)) {
            data.setSoundMode(SoundMode.ROCK);
            btHelper.sendData(data.getPackageData());//发送配置
            position = 4;
            updateBadge();
        }
    }

    @SuppressWarnings("unused")
    @Click
    void panelBassClicked() {
        if (!turnOffIfSelected(5)) {
            // The Bass panel maps to SoundMode.HEAVY.
            data.setSoundMode(SoundMode.HEAVY);
            btHelper.sendData(data.getPackageData());//发送配置
            position = 5;
            updateBadge();
        }
    }

    /**
     * 更新状态
     *
     * @return current==position ? true : false  进行了更新返回true,无更新返回false
     */
    private boolean turnOffIfSelected(int current) {
        // Returns true with side effects when current is already selected: it clears position,
        // sends NORMAL and hides all badges. Otherwise it changes nothing and returns false, and
        // the caller applies its own mode.
        if (position == current) {//关闭该模式
            position = POSITION_NONE;
            data.setSoundMode(SoundMode.NORMAL);
            btHelper.sendData(data.getPackageData());//发送配置
            updateBadge();
            return true;
        } else {//变更该模式
            return false;
        }
    }

    /**
     * Shows the selector on at most one panel. For example, position 2 badges panelJazz and hides
     * the other five, while POSITION_NONE hides all six.
     */
    private void updateBadge() {
        for (int i = 0; i < views.length; ++i) {
            if (i == position) {
                views[i].showDrawableBadge(selector);
            } else {
                views[i].hiddenBadge();
            }
        }
    }
}
