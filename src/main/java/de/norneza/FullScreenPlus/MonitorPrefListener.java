/*
 * Keeps AppMonitor's monitored set and blacklist flag in step with preferences. ForegroundAppTask
 * only recomputes when the front package changes, so an edit takes effect at the next app switch.
 */
package de.norneza.FullScreenPlus;

import android.content.SharedPreferences;

class MonitorPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AppMonitor monitor;

    MonitorPrefListener(AppMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if("pref_base_monitored_apps".equals(key)) {
            monitor.monitoredApps = preferences.getStringSet("pref_base_monitored_apps", monitor.monitoredApps);
        }
        if("pref_base_monitor_blacklist".equals(key)) {
            monitor.blacklistMode = monitor.prefs.getBoolean("pref_base_monitor_blacklist", false);
        }
    }
}
