/*
 * Shows the pie preferences with every key prefixed, so one XML layout can edit a separate set of
 * settings for each pie. Keys are rewritten after inflation, and each preference's stored value is
 * then loaded again under its new key.
 */
package de.norneza.FullScreenPlus;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.lang.reflect.Method;

public class PieSettingsFragment extends PreferenceFragment {
    private Context context;
    private String keyBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyBase = getArguments().getString("key_base");

        context = getActivity();

        addPreferencesFromResource(R.xml.preference_pie_settings);

        // Prefix each preference key and reload its value through the hidden onSetInitialValue
        for(int i=0; i<getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            String key = pref.getKey();
            pref.setKey(keyBase + key);
            Class<?> myClass = pref.getClass();
            // getDeclaredMethod finds only methods declared on that exact class, so the loop walks
            // up the superclasses until one declares onSetInitialValue; passing true asks it to
            // restore the persisted value, now read under the prefixed key.
            while (myClass != Object.class)
                try {

                    Method onSetInitialValue = myClass.getDeclaredMethod("onSetInitialValue", boolean.class, Object.class);
                    onSetInitialValue.setAccessible(true);
                    onSetInitialValue.invoke(pref, true, null);
                    break;
                } catch (Exception e) {
                    myClass = myClass.getSuperclass();
                }

        }
    }
}
