/*
 * Delivers each monitor state message to AppMonitor.callback and stops the monitor as soon as the
 * callback returns false.
 */
package de.norneza.FullScreenPlus;

import android.os.Handler;
import android.os.Message;

class AppMonitorHandler extends Handler {
    final AppMonitor monitor;

    AppMonitorHandler(AppMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        if(!monitor.callback.handleMessage(msg)) {
            monitor.stop();
        }
    }
}
