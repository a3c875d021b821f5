/*
 * Timer task that sets its monitor's state to SHELL_TIMEOUT, which closes the shell, unless
 * setState has already cancelled the timer.
 */
package de.norneza.FullScreenPlus.notification;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
    final ShellMonitor owner;

    TimeoutTask(ShellMonitor owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.setState(MessageTypes.SHELL_TIMEOUT);
    }
}
