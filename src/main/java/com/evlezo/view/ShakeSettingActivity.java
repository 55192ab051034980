/*
 * Lets the user choose which action a shake triggers and stores the chosen index in shakePosition
 * for ShakeFragment to read. Each of the four rows forwards a tap to its radio button, and
 * radioButtonClicked leaves only the clicked button checked and saves its position.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlezo.component.preferences.AppPreferences_;

import java.util.Arrays;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_shake_setting)
public class ShakeSettingActivity extends BaseActivity {

    @ViewById
    Toolbar barTitle;

    @ViewById
    TextView txvTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    View panelItem1, panelItem2, panelItem3, panelItem4;

    @ViewById
    RadioButton rbnItem1, rbnItem2, rbnItem3, rbnItem4;

    @Pref
    AppPreferences_ pref;

    private List<RadioButton> radioGroup;

    @AfterViews
    void init() {
        // List order defines the stored value: rbnItem1 is 0 through rbnItem4 is 3, and a stored
        // value outside 0 to 3 makes get throw.
        radioGroup = Arrays.asList(rbnItem1, rbnItem2, rbnItem3, rbnItem4);
        // Clicking the stored button checks it and, through radioButtonClicked, unchecks the
        // others and writes the same index back.
        radioGroup.get(pref.shakePosition().get()).performClick();
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    /**
     * A tap anywhere on the row reaches the same handler as tapping its radio button.
     */
    @Click
    void panelItem1Clicked() {
        rbnItem1.performClick();
    }

    @Click
    void panelItem2Clicked() {
        rbnItem2.performClick();
    }

    @Click
    void panelItem3Clicked() {
        rbnItem3.performClick();
    }

    @Click
    void panelItem4Clicked() {
        rbnItem4.performClick();
    }

    @Click({
            R.id.rbnItem1,
            R.id.rbnItem2,
            R.id.rbnItem3,
            R.id.rbnItem4
    })
    void radioButtonClicked(View view) {
        // Views are compared by identity; every button but the clicked one is unchecked, and the
        // clicked one's index is saved, e.g. rbnItem3 stores 2.
        for (RadioButton button : radioGroup) {
            if (button != view) button.setChecked(false);
            else pref.shakePosition().put(radioGroup.indexOf(view));
        }
    }
}
