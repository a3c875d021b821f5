/*
 * Mutable record for one captured notification. PackageNotifications fills in id, view and layout
 * only once it is paired with an event and rendered.
 */
package de.norneza.FullScreenPlus.notification;

import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;

public class NotificationInfo
{
    public Notification notification;
    public long postTime;

    public int id;
    public String packageName;
    public View view;
    public FrameLayout layout;

    public NotificationInfo()
    {
        view = null;
    }

    /**
     * True only if neither FLAG_ONGOING_EVENT nor FLAG_NO_CLEAR is set. The notification field
     * must be non-null.
     */
    public boolean isClearable()
    {
        return (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0
                && (notification.flags & Notification.FLAG_NO_CLEAR) == 0;
    }
}
