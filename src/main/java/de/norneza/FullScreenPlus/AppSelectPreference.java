package de.norneza.FullScreenPlus;

import android.content.Context;
import android.preference.PreferenceManager;

import de.norneza.FullScreenPlus.preference.AppSelectListPreference;

public class AppSelectPreference extends AppSelectListPreference {

    /**
     * Single-select picker bound to key + "app", e.g. "pref_btn1_short_click_action_extra_app",
     * which loadAction reads. It is attached to the manager so it can persist, and its dialog
     * opens at once.
     */
    @SuppressWarnings("deprecation")
    public AppSelectPreference(Context context, PreferenceManager manager, String key) {
        super(context, null);
        setKey(key + "app");
        setDialogTitle(context.getString(R.string.dialog_app_select_title));
        setMultiSelect(false);
        setShowSystemApps(false);
        this.onAttachedToHierarchy(manager);
        this.showDialog(null);
    }
}
