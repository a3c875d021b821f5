package de.norneza.FullScreenPlus.notification;

/**
 * One parsed shell line. tag holds the package name and id holds the notification id.
 */
public class NotificationEvent
{
    static final int NOTIFICATION_NONE = 0;
    static final int NOTIFICATION_QUEUE = 1;
    static final int NOTIFICATION_CANCEL = 2;
    static final int NOTIFICATION_CANCEL_ALL = 3;

    long time;
    int type;
    int id;
    CharSequence tag;

    public NotificationEvent(CharSequence tag, long time, int id, int type)
    {
        this.tag = tag;
        this.time = time;
        this.id = id;
        this.type = type;
    }
}
