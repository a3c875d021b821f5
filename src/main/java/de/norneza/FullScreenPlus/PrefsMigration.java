/*
 * Upgrades stored preferences to layout version 3 and holds the table that maps position names to
 * Gravity flags. migratePreferences reads preferences_version and runs each step from that version
 * onward, because the switch cases fall through without break. All edits and the new version
 * number are committed together at the end.
 */
package de.norneza.FullScreenPlus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PrefsMigration {
	
	/**
	 * Keys are the position names saved in preferences; "DISABLED" maps to -1, which
	 * ActionController treats as hidden, and the others map to combined Gravity flags.
	 */
	public static final HashMap positionCodes;
    static {
        positionCodes = new HashMap();
        positionCodes.put("DISABLED", -1);
 		positionCodes.put("LOWER_LEFT", Gravity.BOTTOM | Gravity.LEFT);
        positionCodes.put("UPPER_LEFT", Gravity.TOP | Gravity.LEFT);
        positionCodes.put("LOWER_RIGHT", Gravity.BOTTOM | Gravity.RIGHT);
        positionCodes.put("UPPER_RIGHT", Gravity.TOP | Gravity.RIGHT);
    }

	public static boolean isHoneycombOrLater() {
		return (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT);
	}

	public static void migratePreferences(Context context) {
		Resources res = context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		int version = prefs.getInt("preferences_version", 0);
		// Already current, so nothing is written.
		if(version == 3)
			return;


		switch(version) {
			// Version 0 runs all three steps, version 1 the last two, and version 2 only the
			// colour step.
			case 0:
					//Translate Size Settings, old 5 = 44
					int oldsize = prefs.getInt("pref_btn_size", 5);
					// Linear size mapping, e.g. old size 10 becomes 24 + 40 = 64.
					editor.putInt("pref_btn_size", 24+oldsize*4);

					//Migrate Advert Plus Click counter to main shared prefs
					SharedPreferences advertPlusPrefs =
					context.getSharedPreferences("advert", Context.MODE_PRIVATE);
					// The counter is copied from the separate "advert" preferences file into the
					// default one, 0 when absent.
					editor.putInt("advert_plus_clickctr", advertPlusPrefs.getInt("clickctr", 0));

			case 1:
					//Migrate button settings by renaming pref_btn_ keys to pref_btn1_
					String[][] pairs = {
							{"pref_btn_position", "pref_btn1_position"},
							{"pref_btn_short_click_action", "pref_btn1_short_click_action"},
							{"pref_btn_long_click_action", "pref_btn1_long_click_action"},
							{"pref_btn_swipe_action", "pref_btn1_swipe_action"}
					};
					for(String[] entry : pairs) {
						String key = entry[0];
						String newKey = entry[1];
						String value = prefs.getString(key, "");
						// An empty string means the old key is unset, so nothing is renamed or
						// removed.
						if(!value.equals("")){
							editor.putString(newKey, value);
							editor.remove(key);
						}
					}

					//Convert pie action parameters from String to Set
					String[][] pairs2 = {
							{"pref_btn_short_click_action_extra", "pref_btn1_short_click_action_extra_pie_actions"},
							{"pref_btn_long_click_action_extra", "pref_btn1_long_click_action_extra_pie_actions"},
							{"pref_btn_swipe_action_extra", "pref_btn1_swipe_action_extra_pie_actions"},
							{"pref_btn2_short_click_action_extra", "pref_btn2_short_click_action_extra_pie_actions"},
							{"pref_btn2_long_click_action_extra", "pref_btn2_long_click_action_extra_pie_actions"},
							{"pref_btn2_swipe_action_extra", "pref_btn2_swipe_action_extra_pie_actions"}
					};
					for(String[] entry : pairs2) {
						String key = entry[0];
						String newKey = entry[1];
						String value = prefs.getString(key, "");
						if(!value.equals("")){
							String[] parts = value.split(";");
							// Only values shaped like "pie;a;b" convert, giving {"01-a", "02-b"};
							// the two-digit prefix records each entry's position, which the Set
							// would otherwise lose. Other values stay under the old key.
							if(parts.length > 1 && parts[0].equals("pie")) {
								Set<String> newVal = new HashSet<String>();
								for(int i = 1; i < parts.length; i++) {
									newVal.add(String.format("%02d", i) + "-" + parts[i]);
								}
								editor.putStringSet(newKey, newVal);
								editor.remove(key);
							}
						}
					}

			case 2:
					// Convert Color Theme to actual colors
					int opacity = prefs.getInt("pref_btn_opacity", 50);
					// Percent to 0-255 with integer division, e.g. 50 gives 127, which the shift
					// below turns into the alpha byte 0x7F000000.
					opacity = 255 * opacity / 100;
					int normalDefault = 0x00000000;
                    normalDefault |= opacity << 24; //alpha
                    // Only the RGB part of the resource colour is kept, so the saved opacity
                    // replaces its alpha.
                    normalDefault |= res.getColor(R.color.touch_area_normal) & 0x00ffffff;
					int pressedDefault = 0x00000000;
                    pressedDefault |= opacity << 24; //alpha
                    pressedDefault |= res.getColor(R.color.touch_area_pressed) & 0x00ffffff;
					// Stored colours win; the computed defaults are written only when none were
					// saved.
					int normal = prefs.getInt("pref_btn_color_normal", normalDefault);
					int pressed = prefs.getInt("pref_btn_color_pressed", pressedDefault);
                    editor.putInt("pref_btn_color_normal", normal);
                    editor.putInt("pref_btn_color_pressed", pressed);

					//Upgrade done!
					break;
		}

		//Set newest version
		editor.putInt("preferences_version", 3);
		// commit() writes synchronously, so the new values are stored before this returns.
		editor.commit();
	}
}
