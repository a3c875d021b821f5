/*
 * ShellReader builds one of these for each matching logcat line, and NotificationPresenter routes
 * it by package name to a PackageNotifications.
 */
package de.norneza.FullScreenPlus.notification;

/**
 * One parsed shell line: the package name and the notification id.
 */
public class NotificationEvent
{
    /**
     * PackageNotifications.handleEvent queues only NOTIFICATION_QUEUE events for pairing and
     * ignores NOTIFICATION_NONE.
     */
    static final int NOTIFICATION_NONE = 0;
    static final int NOTIFICATION_QUEUE = 1;
    static final int NOTIFICATION_CANCEL = 2;
    static final int NOTIFICATION_CANCEL_ALL = 3;

    /**
     * Wall-clock milliseconds taken when the line was read; matchPending uses it to expire
     * unpaired events.
     */
    long time;
    int type;
    int id;
    CharSequence packageName;

    public NotificationEvent(CharSequence packageName, long time, int id, int type)
    {
        this.packageName = packageName;
        this.time = time;
        this.id = id;
        this.type = type;
    }
}
