/*
 * Reapplies all button settings whenever a preference whose key starts with "pref_btn" changes, so
 * feedback keys such as pref_btn_feedback_click also trigger it.
 */
package de.norneza.FullScreenPlus;

import android.content.SharedPreferences;

class ButtonPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ActionController controller;
    ButtonPrefListener(ActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if(key.startsWith("pref_btn")) {
            controller.applyPreferences();
        }
    }
}
