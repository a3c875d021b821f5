/*
 * Holds the captured notifications per package and acts on them by playing sounds, sending their
 * intents and removing them. Notifications from the accessibility service arrive through
 * addNotification and logcat events through addEvent. Both skip packages listed in the
 * "pref_notification_blacklist" preference and create a PackageNotifications on first use. That
 * object pairs the two inputs and calls back into refreshOverlay, playSound and the remove
 * methods. The enabled flag gates both sound and overlay refresh.
 */
package de.norneza.FullScreenPlus.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NotificationPresenter
{
    Context context;

    private AsyncPlayer player;
    /**
     * Maps a package name to its PackageNotifications. Entries are created on demand and never
     * removed.
     */
    private HashMap packages;
    private de.norneza.FullScreenPlus.view.NotificationContainerView overlay;
    private boolean enabled;

    /**
     * The notification whose sound was last started. removeById compares against it by reference
     * to stop playback.
     */
    private NotificationInfo currentNotification;

    public NotificationPresenter(Context context)
    {
        packages = new HashMap();
        player = new AsyncPlayer("FullScreenNotification");
        this.context = context;
    }

    void playSound(NotificationInfo n, boolean loopOnly)
    {
        Notification notification = n.notification;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean useDefault;
        Uri uri;
        boolean looping;
        int stream;
        long l;

        // Does nothing while disabled. With loopOnly, which is set when an existing view is
        // updated, notifications flagged FLAG_ONLY_ALERT_ONCE stay silent.
        if(!enabled || loopOnly && (notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            return;

        useDefault = (notification.defaults & Notification.DEFAULT_SOUND) != 0;
        if (useDefault || notification.sound != null)
        {
            uri = useDefault ? Settings.System.DEFAULT_NOTIFICATION_URI : notification.sound;
            looping = (notification.flags & Notification.FLAG_INSISTENT) != 0;
            // A negative audioStreamType falls back to STREAM_NOTIFICATION.
            stream = notification.audioStreamType >= 0 ? notification.audioStreamType : AudioManager.STREAM_NOTIFICATION;
            // On a muted stream nothing plays and currentNotification is left unchanged.
            if (audioManager.getStreamVolume(stream) != 0)
            {
                l = Binder.clearCallingIdentity();
                try
                {
                    player.play(context, uri, looping, stream);
                    currentNotification = n;
                }
                finally
                {
                    // Restoring in finally resets the binder identity even if play throws.
                    Binder.restoreCallingIdentity(l);
                }
            }
        }
    }

    /**
     * Expects a PackageNotifications for packageName to exist already. If the removed entry is the
     * one currently sounding, its sound is stopped first.
     */
    void removeById(CharSequence packageName, int id)
    {
        if(((PackageNotifications)packages.get(packageName)).byId.get(id) == currentNotification) {
            stopSound();
            currentNotification = null;
        }

        ((PackageNotifications)packages.get(packageName)).byId.remove(id);
    }

    void removeAll(CharSequence packageName, boolean includingUnclearable)
    {
        PackageNotifications pi = (PackageNotifications)packages.get(packageName);

        // The keys are copied to an array because removeById removes from byId inside the loop;
        // iterating keySet directly would throw ConcurrentModificationException.
        Object[] notifications = pi.byId.keySet().toArray();
        for(int i=0; i<notifications.length; i++) {
            NotificationInfo notification = (NotificationInfo) pi.byId.get(notifications[i]);
            // With includingUnclearable false, ongoing and no-clear notifications are kept.
            if (notification.isClearable() || includingUnclearable)
                removeById(notification.packageName, notification.id);
        }
    }

    final void refreshOverlay()
    {
        // A no-op while disabled or before setOverlay has been called.
        if(enabled && overlay != null)
            overlay.refresh();
    }

    private void stopSound()
    {
        player.stop();
    }

    final void fireFullScreenIntent(NotificationInfo n)
    {
        // A cancelled PendingIntent is silently ignored.
        if(n.notification.fullScreenIntent != null) {
            try {
                n.notification.fullScreenIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

    /**
     * Returns a new list of every rendered notification from all packages. The order follows
     * HashMap iteration and is not defined.
     */
    public ArrayList getAllNotifications()
    {
        ArrayList list = new ArrayList();
        for(Iterator iter = packages.values().iterator(); iter.hasNext(); ) {
            PackageNotifications pi = (PackageNotifications)iter.next();
            for(Iterator iter2 = pi.byId.values().iterator(); iter2.hasNext(); ) {
                NotificationInfo n = (NotificationInfo)iter2.next();
                list.add(n);
            }
        }

        return list;
    }
    public void addNotification(NotificationInfo n)
    {
        String pkg = n.packageName;

        // The preference is read on every call, so blacklist changes take effect at once.
        Set packagesBlacklist = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("pref_notification_blacklist", new HashSet<String>());
        if(packagesBlacklist.contains(pkg))
            return;

        // PackageNotifications.add sends the full-screen intent and then tries to pair the
        // notification with a pending event.
        if(!packages.containsKey(pkg))
            packages.put(pkg, new PackageNotifications(this, pkg));
        ((PackageNotifications)packages.get(pkg)).add(n);
    }

    public void addEvent(NotificationEvent e)
    {
        CharSequence pkg = e.packageName;

        Set packagesBlacklist = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("pref_notification_blacklist", new HashSet<String>());
        if(packagesBlacklist.contains(pkg))
            return;

        if(!packages.containsKey(pkg))
            packages.put(pkg, new PackageNotifications(this, pkg));
        ((PackageNotifications)packages.get(pkg)).handleEvent(e);
    }

    public void setOverlay(de.norneza.FullScreenPlus.view.NotificationContainerView view)
    {
        overlay = view;
    }

    public void setEnabled(boolean bool)
    {
        enabled = bool;
        // Disabling stops any sound that is playing. Enabling does not replay anything.
        if(!enabled)
            stopSound();
    }

    public void onNotificationClicked(NotificationInfo notification)
    {
        if(notification.notification.contentIntent != null) {
            try {
                notification.notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }

        // The content intent is sent first, and the entry is then removed only if it is clearable,
        // so ongoing notifications remain after a click.
        if(notification.isClearable())
            removeById(notification.packageName, notification.id);
    }

    public void dismissAll(boolean includingUnclearable)
    {
        // Iterating packages.values() directly works here because removeAll only changes each
        // package's byId, not the packages map itself.
        for(Iterator iter = packages.values().iterator(); iter.hasNext(); ) {
            PackageNotifications pn = (PackageNotifications)iter.next();
            removeAll(pn.packageName, includingUnclearable);
        }
    }

    public void onNotificationDeleted(NotificationInfo notification)
    {
        if(notification.notification.deleteIntent != null) {
            try {
                notification.notification.deleteIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }

        // Unlike a click, a delete removes the entry whatever its flags, after sending
        // deleteIntent.
        removeById(notification.packageName, notification.id);
    }
}
