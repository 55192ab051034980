/*
 * Declares the screen's four views and two click handlers. The MoreActivity_ subclass in this
 * package assigns the package-private fields and wires the clicks by method name.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;

/**
 * The drawer's "more" screen. Its one entry opens the devices screen.
 */
@EActivity(R.layout.activity_more)
public class MoreActivity extends BaseActivity {

    @ViewById
    Toolbar barTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView txvTitle;

    @ViewById
    TextView txvDevices;

    @Click
    void imbActionLeftClicked() {
        // Closes this screen, returning to the one below it.
        finish();
    }

    @Click
    void txvDevicesClicked() {
        DevicesActivity_.intent(getContext()).start();
    }

}
