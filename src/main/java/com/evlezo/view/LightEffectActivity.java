/*
 * Lets the user pick one of nine light effects, each shown as a panel, with a badge marking the
 * selected one. init reads the current mode code from the shared LightData and maps it to a panel
 * index. Each panel click calls onEffectToggle with its index and mode code. Picking a new panel
 * sets that mode and turns the light on. Clicking the selected panel again sets mode 0 and clears
 * the selection. Every click sends the full data packet through BluetoothHelper and refreshes the
 * badges.
 */
package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.LightData;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_light_effect2)
public class LightEffectActivity extends BaseActivity {

    private BluetoothHelper btHelper;
    private LightData data;

    private BGABadgeImageView[] views;
    private Bitmap selector;
    /**
     * Index into views, or POSITION_NONE when no panel is selected.
     */
    private int position = POSITION_NONE;
    public static final int POSITION_NONE = -1;

    @ViewById Toolbar barTitle;
    @ViewById ImageButton imbActionLeft;
    @ViewById TextView txvTitle;

    @ViewById BGABadgeImageView panelNight;
    @ViewById BGABadgeImageView panelMorning;
    @ViewById BGABadgeImageView panelReading;
    @ViewById BGABadgeImageView panelDancing;
    @ViewById BGABadgeImageView panelStars;
    @ViewById BGABadgeImageView panelRomantic;
    @ViewById BGABadgeImageView panelRainbow;
    @ViewById BGABadgeImageView panelFlashing;
    @ViewById BGABadgeImageView panelBreathing;

    @AfterViews
    void init() {
        btHelper = AppApplication.getBtHelper(getContext());
        data = AppApplication.getLightData(getContext());

        // The order of this array must match the indices used in the mode switch and in the click
        // handlers.
        views = new BGABadgeImageView[] { panelNight, panelMorning, panelReading, panelDancing, panelStars, panelRomantic, panelRainbow, panelFlashing, panelBreathing };
        selector = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effet_selector);

        // map the current light mode code to the index of its panel
        switch (data.getLightMode()) {
            // Example: mode 8 gives position 0 (panelNight); a code not listed here, such as 0,
            // leaves position at POSITION_NONE, so no badge is shown.
            case 1:
                position = 7;
                break;
            case 3:
                position = 6;
                break;
            case 8:
                position = 0;
                break;
            case 9:
                position = 1;
                break;
            case 7:
                position = 8;
                break;
            case 13:
                position = 5;
                break;
            case 6:
                position = 4;
                break;
            case 12:
                position = 3;
                break;
            case 10:
                position = 2;
                break;
        }
        updateBadge();
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click void panelNightClicked() {
        onEffectToggle(0, 8);
    }

    @Click void panelMorningClicked() {
        onEffectToggle(1, 9);
    }

    @Click void panelReadingClicked() {
        onEffectToggle(2, 10);
    }

    @Click void panelDancingClicked() {
        onEffectToggle(3, 12);
    }

    @Click void panelStarsClicked() {
        onEffectToggle(4, 6);
    }

    @Click void panelRomanticClicked() {
        onEffectToggle(5, 13);
    }

    @Click void panelRainbowClicked() {
        onEffectToggle(6, 3);
    }

    @Click void panelFlashingClicked() {
        onEffectToggle(7, 1);
    }

    @Click void panelBreathingClicked() {
        onEffectToggle(8, 7);
    }

    /**
     * Example: with position 2 and a click on panelReading (2, 10), isSelf is true, so mode 0 is
     * sent and position becomes NONE while the on state is unchanged; a click on panelMorning (1,
     * 9) sends mode 9, sets position 1 and turns the light on.
     */
    private void onEffectToggle(int position, int mode) {
        final boolean isSelf = this.position == position;
        data.setLightMode(isSelf ? 0 : mode);

        this.position = isSelf ? POSITION_NONE : position;

        // Checks the panel's code, not the code sent, so deselecting the flashing panel also sets
        // TYPE_RGB even though mode 0 goes out.
        if (mode == 1) {
            data.setLightType(LightType.TYPE_RGB);
        }
        if (!isSelf) {
            data.setOn(true);
        }
        // Sends the whole packet on every click, whether the panel was selected or deselected.
        btHelper.sendData(data.getPackageData());

        updateBadge();
    }

    /**
     * Badges at most one panel; with POSITION_NONE every badge is hidden.
     */
    private void updateBadge() {
        for (int i = 0; i < views.length; i++) {
            if (i == position) {
                views[i].showDrawableBadge(selector);
            } else {
                views[i].hiddenBadge();
            }
        }
    }

}
