/*
 * Accessibility service that feeds the presenter from two sources: notification-state-changed
 * events, turned into NotificationInfo in onAccessibilityEvent, and logcat events from
 * ShellMonitor, delivered through ServiceShellListener. onCreate builds the presenter and the
 * listener. onServiceConnected publishes the static instance and starts the shell monitor once,
 * and onUnbind clears the instance and shuts the monitor down. The remaining public methods
 * forward UI actions to the presenter.
 */
package de.norneza.FullScreenPlus.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

public class NotificationService extends AccessibilityService
{
    private boolean serviceConnected;
    private boolean enabled;

    Context context;
    NotificationPresenter presenter;
    private ShellListener shellListener;
    /**
     * Non-null only between onServiceConnected and onUnbind, so callers of getInstance must check
     * for null.
     */
    private static NotificationService instance;

    public static NotificationService getInstance()
    {
        return instance;
    }

    public void notificationClicked(NotificationInfo notification)
    {
        presenter.onNotificationClicked(notification);
    }

    public void setOverlay(de.norneza.FullScreenPlus.view.NotificationContainerView view)
    {
        presenter.setOverlay(view);
    }

    public void dismissAll(boolean includingUnclearable)
    {
        presenter.dismissAll(includingUnclearable);
    }

    public ArrayList getNotifications()
    {
        return presenter.getAllNotifications();
    }

    public void notificationDeleted(NotificationInfo notification)
    {
        presenter.onNotificationDeleted(notification);
    }

    public void setEnabled(boolean enabled)
    {
        // Only the presenter acts on this flag; the service merely stores it.
        this.enabled = enabled;
        presenter.setEnabled(enabled);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Parcelable parcelable = event.getParcelableData();
            if(parcelable instanceof Notification) {
                // The post time is when the event arrives here, not Notification.when.
                // matchPending compares it against event times taken the same way.
                long postTime = System.currentTimeMillis();
                Notification notification = (Notification)parcelable;
                NotificationInfo info = new NotificationInfo();
                info.notification = notification;
                info.postTime = postTime;
                // The cast assumes getPackageName returns a String.
                info.packageName = (String) event.getPackageName();
                presenter.addNotification(info);
            }
        }
    }

    @Override
    public void onCreate()
    {
        context = this.getApplicationContext();
        presenter = new NotificationPresenter(context);

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only notification state changes are requested, from every package since packageNames is
        // null, at most one per 80 ms for each event type.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 80;
        info.packageNames = null;
        setServiceInfo(info);

        shellListener = new ServiceShellListener(this);
    }

    @Override
    public void onInterrupt()
    {}

    @Override
    public void onServiceConnected()
    {
        // The flag stops a repeated call from starting a second shell monitor.
        if (!serviceConnected)
        {
            instance = this;
            ShellMonitor.getInstance(shellListener);
            serviceConnected = true;
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        instance = null;
        if (serviceConnected)
        {
            ShellMonitor.shutdown();
            serviceConnected = false;
        }
        // Returning false means onRebind is not called for later binds.
        return false;
    }
}
