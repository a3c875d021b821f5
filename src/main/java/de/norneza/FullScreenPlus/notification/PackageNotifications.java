/*
 * Keeps one package's notifications and pairs each one seen by the accessibility service with a
 * logcat enqueue event, because only the event carries the notification id. add and handleEvent
 * append to the pending lists and call matchPending, which drops stale items and pairs the rest in
 * arrival order. For a new id, showNotification renders the pair into a FrameLayout and stores it
 * in byId. For a known id, replaceView reapplies the new RemoteViews onto the existing view when
 * the layouts match. Cancel events remove entries through the presenter.
 */
package de.norneza.FullScreenPlus.notification;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import de.norneza.FullScreenPlus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class PackageNotifications
{
    final NotificationPresenter presenter;
    CharSequence packageName;
    /**
     * Notification id to rendered NotificationInfo. Only entries whose RemoteViews applied
     * successfully are stored.
     */
    HashMap byId;
    /**
     * Notifications and events still waiting for a partner, each in arrival order.
     */
    ArrayList notifications;
    ArrayList events;

    public PackageNotifications(NotificationPresenter presenter, CharSequence pkg)
    {
        super();
        this.presenter = presenter;
        byId = new HashMap();
        notifications = new ArrayList();
        events = new ArrayList();
        packageName = pkg;
    }

    private void matchPending()
    {
        // Unpaired items older than 1042 ms are dropped. For example, a notification posted at
        // t=10000 is removed if it is still unpaired at t=11100, since 1100 > 1042.
        final long maxAge = 1042;
        long now = System.currentTimeMillis();

        for(Iterator iter = notifications.iterator(); iter.hasNext();) {
            NotificationInfo n = (NotificationInfo)iter.next();
            if(now - n.postTime > maxAge)
                iter.remove();
        }
        for(Iterator iter = events.iterator(); iter.hasNext();) {
            NotificationEvent e = (NotificationEvent)iter.next();
            if(now - e.time > maxAge)
                iter.remove();
        }

        if(notifications.size() == 0 || events.size() == 0)
            return;

        // Each notification takes the first remaining event of its package, and both are removed.
        for(Iterator iter = notifications.iterator(); iter.hasNext();) {
            NotificationInfo n = (NotificationInfo)iter.next();
            for (Iterator iter2 = events.iterator(); iter2.hasNext(); ) {
                NotificationEvent e = (NotificationEvent)iter2.next();

                if(n.packageName.equals(e.packageName)) {
                    mergeEvent(n, e);
                    iter.remove();
                    iter2.remove();
                    break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void replaceView(NotificationInfo oldNotification, NotificationInfo newNotification)
    {
        // On Jelly Bean and later the expanded bigContentView is preferred when present; otherwise
        // contentView is used.
        RemoteViews oldView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && oldNotification.notification.bigContentView != null
                ? oldNotification.notification.bigContentView
                : oldNotification.notification.contentView;
        RemoteViews newView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && newNotification.notification.bigContentView != null
                ? newNotification.notification.bigContentView
                : newNotification.notification.contentView;

        // The view is reused only when the old entry was rendered and both notifications use the
        // same layout resource. Otherwise showNotification builds a fresh view and overwrites the
        // byId entry under the same id.
        boolean replaceable = oldNotification.view != null
                && newView != null
                && oldView != null
                && oldView.getLayoutId() == newView.getLayoutId();

        if(replaceable) {
            try {
                // The old NotificationInfo keeps its id, view, layout and postTime but takes over
                // the new Notification, so the existing view is updated in place.
                oldNotification.notification = newNotification.notification;
                newView.reapply(presenter.context, oldNotification.view);
                oldNotification.layout.setTag(oldNotification);
                // loopOnly is true, so updates flagged FLAG_ONLY_ALERT_ONCE stay silent.
                presenter.playSound(oldNotification, true);
            }
            catch(RuntimeException e) {
                // If reapply fails, the view is rebuilt from scratch.
                showNotification(newNotification);
            }
        }
        else {
            showNotification(newNotification);
        }
    }

    private void mergeEvent(NotificationInfo n, NotificationEvent e)
    {
        // The id is only known after pairing, so it is copied from the event.
        n.id = e.id;
        if(byId.containsKey(e.id))
            replaceView((NotificationInfo)byId.get(e.id), n);
        else
            showNotification(n);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(NotificationInfo n)
    {
        RemoteViews views;
        boolean bigView = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && n.notification.bigContentView != null) {
            views = n.notification.bigContentView;
            bigView = true;
        }
        else {
            views = n.notification.contentView;
        }
        View view;

        String key = n.packageName + "/0x" + Integer.toHexString(n.id);
        FrameLayout layout = new FrameLayout(presenter.context);
        view = null;

        try {
            // Any RuntimeException from apply leaves view null, including a NullPointerException
            // when there is no RemoteViews. In that case the notification is not stored, shown or
            // sounded.
            view = views.apply(presenter.context, layout);
        } catch (RuntimeException e) {
            view = null;
        }

        if(view != null) {
            layout.setBackgroundResource(R.drawable.notification_bg);
            if(bigView)
                layout.addView(view);
            else {
                // Small views get full width and the notification_min_height dimension as their
                // height. Big views use default params.
                int minHeight = (int)presenter.context.getResources().getDimension(R.dimen.notification_min_height);
                layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minHeight));
            }

            // The tag maps the layout back to its NotificationInfo.
            layout.setTag(n);
            n.layout = layout;
            n.view = view;

            // Overwrites any earlier entry with the same id.
            byId.put(n.id, n);
            presenter.refreshOverlay();
            presenter.playSound(n, false);
        }
    }

    public void add(NotificationInfo n)
    {
        notifications.add(n);
        // The full-screen intent is sent on arrival, before pairing, so it fires even for
        // notifications that never get paired.
        presenter.fireFullScreenIntent(n);
        matchPending();
    }

    public void handleEvent(NotificationEvent e)
    {
        switch(e.type) {
            case NotificationEvent.NOTIFICATION_QUEUE:
                events.add(e);
                matchPending();
                break;
            case NotificationEvent.NOTIFICATION_CANCEL:
                // Cancels for ids that were never rendered are ignored.
                if(byId.containsKey(e.id)) {
                    presenter.removeById(e.packageName, e.id);
                    presenter.refreshOverlay();
                }
                break;
            case NotificationEvent.NOTIFICATION_CANCEL_ALL:
                if(byId.size() > 0) {
                    // Passing true drops ongoing entries too. The pending lists are then cleared
                    // so that stale items cannot pair later.
                    presenter.removeAll(e.packageName, true);
                    presenter.refreshOverlay();
                }
                notifications.clear();
                events.clear();
                break;
            case NotificationEvent.NOTIFICATION_NONE:
            default:
        }
    }
}
