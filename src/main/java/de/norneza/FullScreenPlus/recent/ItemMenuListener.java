/*
 * Handles the three actions of a recent-app row's popup menu, built by
 * RecentAppsContainerView.showItemMenu for one row view and its RecentAppItem. Removing and
 * blacklisting both go through the container's removeItem, which ends the task and drops the row;
 * inspecting opens the system's application details screen for the package and hides the panel.
 */
package de.norneza.FullScreenPlus.recent;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import de.norneza.FullScreenPlus.R;

import java.util.HashSet;
import java.util.Set;

class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final RecentAppsContainerView container;
    private final View view;
    private final RecentAppItem item;

    ItemMenuListener(RecentAppsContainerView container, View view, RecentAppItem item) {
        this.container = container;
        this.view = view;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Unknown ids return false so the click is left unhandled; each of the three handled cases
        // returns true.
        switch (menuItem.getItemId()) {
            case R.id.menu_recent_item_remove:
                container.removeItem(view);
                return true;
            case R.id.menu_recent_item_inspect:
                Intent intent = new Intent()
                        .setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setData(Uri.parse("package:" + item.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed start is only logged; the panel is hidden either way.
                try {
                    container.context.startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                container.setPanelVisible(false);
                return true;
            case R.id.menu_recent_item_blacklist:
                // The set returned by getStringSet must not be modified in place, so its contents
                // are copied into a fresh HashSet before the package is added. The row is dropped
                // at once, and RecentTasksLoader skips the package on later loads.
                Set<String> adds = new HashSet<>();
                adds.addAll(PreferenceManager.getDefaultSharedPreferences(container.context)
                        .getStringSet("pref_recent_blacklist", adds));
                adds.add(item.getPackageName());
                PreferenceManager.getDefaultSharedPreferences(container.context)
                        .edit()
                        .putStringSet("pref_recent_blacklist", adds)
                        .apply();
                container.removeItem(view);
                return true;
            default:
                return false;
        }
    }
}
