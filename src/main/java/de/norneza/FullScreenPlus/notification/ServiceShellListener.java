/*
 * Bridges ShellMonitor callbacks to the service. Logcat events go to the presenter, and each
 * change to SHELL_RUNNING schedules a DismissTask 3000 ms later on a new Timer.
 */
package de.norneza.FullScreenPlus.notification;

import java.util.Timer;

class ServiceShellListener implements ShellListener
{
    final NotificationService service;

    ServiceShellListener(NotificationService service)
    {
        this.service = service;
    }

    @Override
    public void onStateChanged(int state)
    {
        if(state == MessageTypes.SHELL_RUNNING) {
            Timer t = new Timer();
            t.schedule(new DismissTask(this), 3000);
        }
    }

    @Override
    public void onEvent(NotificationEvent event)
    {
        // Runs on ShellHandler's thread, so the presenter is reached from that thread.
        service.presenter.addEvent(event);
    }
}
