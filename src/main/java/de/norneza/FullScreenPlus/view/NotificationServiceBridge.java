/*
 * Wraps the notification service singleton in static calls that first check for an instance.
 * Without one they do nothing, except getNotifications, which returns a new empty list. Views can
 * therefore call in while the service is stopped.
 */
package de.norneza.FullScreenPlus.view;

import de.norneza.FullScreenPlus.notification.NotificationInfo;
import de.norneza.FullScreenPlus.notification.NotificationService;

import java.util.ArrayList;

class NotificationServiceBridge
{
    static ArrayList getNotifications()
    {
        return isServiceRunning() ? NotificationService.getInstance().getNotifications() : new ArrayList<>();
    }

    static void launchNotification(NotificationInfo info)
    {
        if (isServiceRunning())
        {
            NotificationService.getInstance().notificationClicked(info);
        }
    }

    static void setContainer(NotificationContainerView container)
    {
        if (isServiceRunning())
        {
            NotificationService.getInstance().setOverlay(container);
        }
    }

    static void dismissAll(boolean includingUnclearable)
    {
        if (isServiceRunning())
        {
            NotificationService.getInstance().dismissAll(includingUnclearable);
        }
    }

    static void removeNotification(NotificationInfo info)
    {
        if (isServiceRunning())
        {
            NotificationService.getInstance().notificationDeleted(info);
        }
    }

    /**
     * The service counts as running whenever its static instance is non-null.
     */
    private static boolean isServiceRunning()
    {
        return NotificationService.getInstance() != null;
    }
}
