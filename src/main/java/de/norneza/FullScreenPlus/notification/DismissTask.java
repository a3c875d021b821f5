/*
 * Timer task that, when run, passes its owner's NotificationService context to
 * NotificationHelper.updateNotification.
 */
package de.norneza.FullScreenPlus.notification;

import de.norneza.FullScreenPlus.NotificationHelper;

import java.util.TimerTask;

class DismissTask extends TimerTask
{
    final ServiceShellListener owner;

    DismissTask(ServiceShellListener owner)
    {
        this.owner = owner;
    }

    /**
     * A java.util.Timer calls this on the Timer's own background thread, not on the main thread.
     */
    @Override
    public void run()
    {
        NotificationHelper.updateNotification(owner.service.context);
    }
}
