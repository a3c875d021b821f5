package de.norneza.FullScreenPlus;

import android.preference.Preference;

class PrefsClickListener1 implements Preference.OnPreferenceClickListener { final PrefsFragment me;
    PrefsClickListener1(final PrefsFragment aMe) {
        me = aMe;
    }

    /**
     * Sends command 101 on click. Returning false leaves default click handling in place.
     */
    @Override public boolean onPreferenceClick(Preference preference) {
        me.sendCommand(101);
        return false;
    }
}
