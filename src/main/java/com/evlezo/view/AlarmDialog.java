/*
 * Activity shown as a dialog when an alarm goes off. Either button cancels the alarm notification
 * and closes the screen, and the positive button also asks MusicService to stop the alarm music.
 * The negative button appears only when the launching intent sets EXTRA_SHOW_EXTRA to true.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.evdenix.medionled.R;

import evdenix.me.base.component.IntentKey;
import evdenix.me.player.MusicService;

public class AlarmDialog extends Activity implements View.OnClickListener {
    public static final String EXTRA_SHOW_EXTRA = "showExtra";
    TextView tvContent;
    Button btnPositive;
    Button btnNegative;
    boolean showExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to false when the extra is absent, which hides the negative button.
        showExtra = getIntent().getBooleanExtra(EXTRA_SHOW_EXTRA, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm);
        setTitle(getString(R.string.alarmMessage));
        // Outside touches do not close it, so it only closes through a button, which also cancels
        // the notification.
        setFinishOnTouchOutside(false);
        btnPositive = (Button) findViewById(R.id.btnPositive);
        btnPositive.setText(R.string.ok);
        btnNegative = (Button) findViewById(R.id.btnNegative);
        btnNegative.setText(R.string.cancel);
        btnNegative.setVisibility(showExtra ? View.VISIBLE : View.GONE);
        tvContent = (TextView) findViewById(R.id.txvContent);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPositive) {
            // Sent as a service start with an action, so MusicService gets it in onStartCommand.
            startService(new Intent(this, MusicService.class).setAction("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC")); // 停止音乐
        }
        // 不论什么按钮都要关闭该通知
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // ALARM_NOTIFICATION_ID must equal the id the alarm notification was posted with.
        mNotificationManager.cancel(IntentKey.ALARM_NOTIFICATION_ID);
        finish();
    }
}
