// Stand-in for Badoo's android-weak-handler (com.badoo.mobile.util): a main-thread Handler whose queued
// messages do not keep the callback alive.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The callback is held strongly here only, so it lives as long as this object does; the Handler that
 * the message queue references sees it through a weak reference.
 */
public class WeakHandler {

    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        handler = new ExecHandler(new WeakReference<>(callback));
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
