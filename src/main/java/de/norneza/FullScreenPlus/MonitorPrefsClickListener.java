/*
 * Relays a click on the monitor switch to FullscreenService as command 101, which rebuilds the
 * notification and starts or stops the app monitor.
 */
package de.norneza.FullScreenPlus;

import android.preference.Preference;

class MonitorPrefsClickListener implements Preference.OnPreferenceClickListener { final PrefsFragment fragment;
    MonitorPrefsClickListener(final PrefsFragment aFragment) {
        fragment = aFragment;
    }

    /**
     * Sends command 101 on click. Returning false leaves default click handling in place.
     */
    @Override public boolean onPreferenceClick(Preference preference) {
        fragment.sendCommand(101);
        return false;
    }
}
