/*
 * Builds one RecentAppItem per usable entry of the system's recent task list and adds it to the
 * adapter, which reloadApps has just cleared. Entries are dropped when they are first in the list,
 * belong to a blacklisted package, resolve to no activity, or have an empty label. A task matching
 * the home activity becomes a home screen row with its menu disabled, and the order follows the
 * stacking direction.
 */
package de.norneza.FullScreenPlus.recent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import de.norneza.FullScreenPlus.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentTasksLoader {

    private Context context;

    public RecentTasksLoader(Context context) {
        this.context = context;
    }

    /**
     * Falls back to the app's default icon when the package's resources can't be loaded or the
     * activity declares no icon resource (id 0).
     */
    private Drawable loadIcon(ResolveInfo info, PackageManager packageManager) {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(
                    info.activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (resources != null) {
            int iconId = info.activityInfo.getIconResource();
            if (iconId != 0) {
                return resources.getDrawable(iconId);
            }
        }
        return context.getResources().getDrawable(R.drawable.ic_default);
    }

    public void load(RecentAppsAdapter appsAdapter, boolean orderListBottomUp) {

        final PackageManager packageManager = context.getPackageManager();
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same key that ItemMenuListener extends; with nothing stored, an empty set is used.
        Set<String> blacklist = appPrefs.getStringSet("pref_recent_blacklist", new HashSet<String>());

        // Asks for 20 entries plus one per blacklisted package, e.g. 23 with three blacklisted, so
        // skipped packages leave room for others.
        final List<ActivityManager.RecentTaskInfo> recentTasks =
                activityManager.getRecentTasks(20 + blacklist.size(), ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        ActivityInfo homeInfo =
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(packageManager, 0);

        int count = recentTasks.size();
        // Starts at 1: index 0 is the most recent task, and it is never listed.
        for (int i = 1; i < count; ++i) {
            final ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
            // A copy, so the flag and component changes below don't alter the task info's own
            // intent.
            Intent intent = new Intent(recentInfo.baseIntent);
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }

            // Drop FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and launch in a new task.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            boolean isHomescreen = false;
            // isHomescreen is true only when both package and class name match the resolved home
            // activity; with no home activity it stays false.
            if (homeInfo != null) {
                if (!homeInfo.packageName.equals(intent.getComponent().getPackageName())
                        || !homeInfo.name.equals(intent.getComponent().getClassName())) {

                } else isHomescreen = true;
            }

            final ResolveInfo info = packageManager.resolveActivity(intent, 0);
            if (info != null) {
                final ActivityInfo activityInfo = info.activityInfo;

                if (blacklist.contains(activityInfo.packageName)) continue;

                String labelStr = activityInfo.loadLabel(packageManager).toString();
                Drawable icon = loadIcon(info, packageManager);

                if (labelStr != null && labelStr.length() > 0 && icon != null) {
                    RecentAppItem item = new RecentAppItem()
                            .setPersistentId(recentInfo.persistentId)
                            .setTaskId(recentInfo.id)
                            .setIntent(intent)
                            .setDescription("")
                            .setPackageName(activityInfo.packageName);

                    // The home row gets the app's own home icon and label instead of the resolved
                    // ones.
                    if (isHomescreen) {
                        item.setIcon(context.getResources().getDrawable(R.drawable.ic_btn_home))
                                .setLabel(context.getString(R.string.special_app_homescreen))
                                .setMenuEnabled(false);
                    } else {
                        item.setIcon(icon).setLabel(labelStr);
                    }

                    // The XOR keeps the home row at the stacking edge and reverses the others for
                    // bottom-up. Top-down, home goes to index 0 and the rest append newest first.
                    // Bottom-up, with A newer than B, A is inserted at 0 then B at 0, giving [B,
                    // A] with A at the bottom, while home is appended last.
                    if (isHomescreen ^ orderListBottomUp)
                        appsAdapter.insert(item, 0);
                    else appsAdapter.add(item);
                }
            }
        }

    }


}
