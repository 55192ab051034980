package com.evlezo.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the launcher and kept running, so the app's process stays alive in the background.
 */
public class GrayService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
