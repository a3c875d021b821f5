/*
 * Handles the choice made in one notification row's popup menu. Remove drops that notification.
 * Blacklist first adds the notification's package name to the stored blacklist set and then drops
 * it. Both paths go through the container's removeItem, which removes the notification and
 * rebuilds the list.
 */
package de.norneza.FullScreenPlus.view;

import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.notification.NotificationInfo;

import java.util.HashSet;
import java.util.Set;

class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener
{
    final NotificationContainerView container;
    private final View itemView;
    private final NotificationInfo item;

    ItemMenuClickListener(NotificationContainerView container, View itemView, NotificationInfo item)
    {
        this.container = container;
        this.itemView = itemView;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Ids not listed below return false, so other handlers may process them.
        boolean handled = true;
        switch (menuItem.getItemId())
        {
            case R.id.menu_notification_item_remove:
            {
                container.removeItem(itemView);
                break;
            }

            case R.id.menu_notification_item_blacklist:
            {
                // A fresh set is filled from the stored one because the set returned by
                // getStringSet must not be modified. The same empty set serves as the default when
                // nothing is stored yet.
                Set<String> blackList = new HashSet<>();
                blackList.addAll(PreferenceManager.getDefaultSharedPreferences(container.context).getStringSet("pref_notification_blacklist", blackList));
                // Adding a package that is already present leaves the set unchanged.
                blackList.add(item.packageName);
                // apply writes the preference in the background and does not report failure.
                PreferenceManager.getDefaultSharedPreferences(container.context).edit().putStringSet("pref_notification_blacklist", blackList).apply();
                container.removeItem(itemView);
                break;
            }

            default:
            {
                handled = false;
                break;
            }
        }
        return handled;
    }
}
