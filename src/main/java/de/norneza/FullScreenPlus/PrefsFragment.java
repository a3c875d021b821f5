/*
 * Builds the settings screen from R.xml.preferences and wires its listeners. Switches that the
 * running service must re-apply send command 101. The six action spinners open extra settings for
 * the pie and launch-app actions. The two position choices warn when neither button would remain.
 * The monitored-apps picker gains a lockscreen entry beside the real apps.
 */
package de.norneza.FullScreenPlus;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import de.norneza.FullScreenPlus.notification.NotificationService;
import de.norneza.FullScreenPlus.preference.AppMultiSelectListPreference;
import de.norneza.FullScreenPlus.preference.ExtraSpinnerListener;
import de.norneza.FullScreenPlus.preference.ExtraSpinnerPreference;

/**
 * The settings screen. Changes the service must re-apply are sent to it as command 101.
 */
public class PrefsFragment extends PreferenceFragment implements ExtraSpinnerListener, Preference.OnPreferenceChangeListener {
    /**
     * Two buttons times tap, hold and swipe; each key must name an ExtraSpinnerPreference in the
     * XML, or the cast in onCreate fails.
     */
    private static final String[] actionKeys = {
            "pref_btn1_short_click_action", "pref_btn1_long_click_action", "pref_btn1_swipe_action",
            "pref_btn2_short_click_action", "pref_btn2_long_click_action", "pref_btn2_swipe_action"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("pref_base_notification").setOnPreferenceClickListener(new NotificationPrefsClickListener(this));
        findPreference("pref_tweak_hide_notification_icon").setOnPreferenceClickListener(new NotificationIconPrefsClickListener(this));
        findPreference("pref_base_monitor").setOnPreferenceClickListener(new MonitorPrefsClickListener(this));
        findPreference("pref_btn1_position").setOnPreferenceChangeListener(this);
        findPreference("pref_btn2_position").setOnPreferenceChangeListener(this);

        // A picked action counts as a click on its extra image, so its settings open at once.
        for(String key : actionKeys) {
            ExtraSpinnerPreference pref = (ExtraSpinnerPreference) findPreference(key);
            pref.setNotifyOnChange(true);
            pref.setListener(this);
        }

        // AppMonitor reads this entry as the lockscreen.
        ((AppMultiSelectListPreference) findPreference("pref_base_monitored_apps")).setExtraApp(
                "Lockscreen", "__LOCKSCREEN", getResources().getDrawable(android.R.drawable.ic_lock_lock));
    }

    /**
     * startService reaches onStartCommand, which runs the command at once or keeps it until the
     * root shell is up.
     */
    void sendCommand(int command) {
        Intent intent = new Intent(getActivity(), FullscreenService.class);
        intent.putExtra("command", command);
        getActivity().startService(intent);
    }

    /**
     * Only the pie (7) and launch app (100) actions have extra settings.
     */
    @Override
    public void onValueChanged(ExtraSpinnerPreference preference, String value) {
        // Any other value, null included, hides the extra image.
        preference.setExtraVisible("7".equals(value) || "100".equals(value));
    }

    /**
     * The extra settings of an action are stored under the spinner's key + "_extra_".
     */
    @Override
    public void onExtraClicked(ExtraSpinnerPreference preference, String value) {
        // For example, "pref_btn1_long_click_action" gives "pref_btn1_long_click_action_extra_",
        // the prefix the pie editor then stores under.
        String keyPrefix = preference.getKey() + "_extra_";
        if("7".equals(value)) {
            Intent intent = new Intent(getActivity(), PieSettingActivity.class);
            intent.putExtra("keyPrefix", keyPrefix);
            startActivity(intent);
        } else if("100".equals(value)) {
            // The app picker gets the same prefix for the chosen app.
            new AppSelectPreference(getActivity(), getPreferenceManager(), keyPrefix);
        } else if("5".equals(value) && NotificationService.getInstance() == null) {
            // The notification panel needs the accessibility service
            new MessageDialog(getActivity(), 5);
        }
    }

    /**
     * Warns when a button position change leaves both buttons disabled. The change is kept.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Reads the other button's stored position, which defaults to "DISABLED" for button 2 and
        // "LOWER_LEFT" for button 1 when unset. So on a fresh install, setting button 1 to
        // DISABLED warns, while setting button 2 to DISABLED does not.
        String other = "pref_btn1_position".equals(preference.getKey())
                ? getPreferenceManager().getSharedPreferences().getString("pref_btn2_position", "DISABLED")
                : getPreferenceManager().getSharedPreferences().getString("pref_btn1_position", "LOWER_LEFT");
        if("DISABLED".equals(newValue) && "DISABLED".equals(other)) {
            new MessageDialog(getActivity(), 6);
        }
        return true;
    }
}
