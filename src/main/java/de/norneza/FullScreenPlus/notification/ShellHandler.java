/*
 * Handler that passes ShellMonitor's state and event messages to the static ShellMonitor.listener
 * and drops raw lines. It is created in ShellMonitor's constructor, so it delivers on the Looper
 * of that thread.
 */
package de.norneza.FullScreenPlus.notification;

import android.os.Handler;
import android.os.Message;

class ShellHandler extends Handler
{
    final ShellMonitor owner;

    ShellHandler(ShellMonitor owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case MessageTypes.SHELL_STATE:
                // The static listener is read at delivery time, so messages go to whichever
                // listener was last passed to getInstance.
                ShellMonitor.listener.onStateChanged((Integer)msg.obj);
                break;
            case MessageTypes.SHELL_LINE:
                break;
            case MessageTypes.SHELL_EVENT:
                ShellMonitor.listener.onEvent((NotificationEvent)msg.obj);
                break;
        }
    }
}
