package com.belvevo.powercleaner.booster.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home-key watcher for the overlay services. The system sends ACTION_CLOSE_SYSTEM_DIALOGS with
 * the reason "homekey" when home is pressed and "recentapps" when it is held (recents); any other
 * reason (lock, assist, ...) is a request to close.
 */
public class BoostManager {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    /**
     * The same filter is used for every registration.
     */
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomeKeyListener listener;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver runs on the main thread, so the listener may touch views directly.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts without a reason, or with no listener set, are dropped rather than
            // treated as a request to close.
            if (reason == null || listener == null) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                listener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                listener.onHomeLongPressed();
            } else {
                listener.onCloseRequested();
            }
        }
    };

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onCloseRequested();
    }

    public BoostManager(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // The flag stops a second registration, and in stopWatch it avoids the
        // IllegalArgumentException that unregistering an unregistered receiver throws.
        if (!watching) {
            // A system-only broadcast, so no export flag is needed.
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }

    /**
     * After release the watcher can be started again, but it reports nothing until setListener is
     * called.
     */
    public void release() {
        stopWatch();
        listener = null;
    }
}
