/*
 * Screen-state receiver owned by AppMonitor. create registers it on the monitor's context for
 * screen off and user present and returns itself, so it can be chained after construction. stop
 * must undo that exactly once.
 */
package de.norneza.FullScreenPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the screen for the app monitor. Screen off posts the lockscreen state; user present
 * restarts polling, so the app in front is posted again.
 */
class TaskHelper extends BroadcastReceiver {
    final AppMonitor monitor;

    TaskHelper(AppMonitor monitor) {
        this.monitor = monitor;
    }

    TaskHelper create() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        monitor.context.registerReceiver(this, filter);
        return this;
    }

    void stop() {
        monitor.context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two registered actions arrive here, so the else branch is user present.
        if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // True when the lockscreen entry is listed in whitelist mode or missing in blacklist
            // mode; listed with blacklistMode on gives false.
            monitor.postMonitorState(monitor.monitoredApps.contains("__LOCKSCREEN") ^ monitor.blacklistMode);
        }
        else {
            // A new poll task has no last package, so its first poll posts the app in front.
            monitor.setMonitoring(false);
            monitor.setMonitoring(true);
        }
    }
}
