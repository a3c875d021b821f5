/*
 * Edits one pie menu. onCreate reads the key prefix, loads the saved pie into PieMenuEditView
 * through PieController and fills the pager with the drag sources. The edit view reports each
 * change to PieSettingCallback. savePieActions writes the whole pie back as one string set under
 * the same prefix.
 */
package de.norneza.FullScreenPlus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import de.norneza.FullScreenPlus.view.PieMenuEditView;
import de.norneza.FullScreenPlus.view.PieMenuItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pie editor for the pie saved under the Intent extra "keyPrefix", e.g.
 * "pref_btn1_long_click_action_extra_". Actions and apps are dragged from the pages onto the pie,
 * and every change is saved at once.
 */
public class PieSettingActivity extends Activity {
    String keyPrefix;
    Context context;
    private PieMenuEditView editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        keyPrefix = getIntent().getStringExtra("keyPrefix");
        setContentView(R.layout.pie_setting_activity);

        editView = (PieMenuEditView) findViewById(R.id.pieMenuEditView);
        // keyPrefix must be read first, since it names the keys that loading and saving both use.
        PieController.loadPie(this, editView, keyPrefix);
        editView.setOnConfigChangedListener(new PieSettingCallback(this));

        ViewPager pager = (ViewPager) findViewById(R.id.pieSettingPager);
        pager.setAdapter(new PieSettingPagerAdapter(this, getFragmentManager()));
    }

    /**
     * Writes the pie as PieController reads it: "01-<value>" for an action, "02-100-<package/class>"
     * for an app, numbered in pie order. Apps dropped from the apps page carry their component
     * name as tag; the "EMPTY" placeholder is left out.
     */
    void savePieActions() {
        // A HashSet keeps no order, so the two-digit position prefix carries the pie order and
        // keeps two equal actions distinct.
        Set<String> actions = new HashSet<String>();
        for (PieMenuItem item : (List<PieMenuItem>) editView.getItems()) {
            Object tag = item.getView().getTag();
            String entry;
            if (tag instanceof ActionItem) {
                ActionItem action = (ActionItem) tag;
                entry = action.getType() == 100 ? "100-" + action.getComponentString() : action.getValue();
            }
            else if (tag instanceof String && !tag.equals("EMPTY")) {
                entry = "100-" + tag;
            }
            else {
                continue;
            }
            // The count before adding gives the position: for the items action "3", EMPTY, app
            // "pkg/.Main", the set becomes "01-3" and "02-100-pkg/.Main". Skipped items take no
            // number.
            actions.add(String.format("%02d-%s", actions.size() + 1, entry));
        }
        // apply writes asynchronously and replaces the whole previous set under keyPrefix +
        // "pie_actions".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(keyPrefix + "pie_actions", actions).apply();
    }
}
