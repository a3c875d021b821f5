/*
 * Callbacks that ShellHandler makes for shell state changes and for parsed notification events.
 */
package de.norneza.FullScreenPlus.notification;

interface ShellListener
{
    void onStateChanged(int state);
    void onEvent(NotificationEvent event);
}
