/*
 * Supplies the three pages of the pie settings screen. Position 0 is a preference fragment given
 * the activity's key prefix, so it edits the settings of that pie. Positions 1 and 2 are layout
 * pages that receive their position as their section number. Page titles come from string
 * resources through the activity's context.
 */
package de.norneza.FullScreenPlus;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

class PieSettingPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter { final PieSettingActivity activity;

    public PieSettingPagerAdapter(final PieSettingActivity aActivity, final FragmentManager fm) {
        super(fm);
        activity = aActivity;
    }

    @Override public Fragment getItem(int position) {
        Fragment fragment;
        if(position == 0) {
            fragment = new PieSettingsFragment();
            Bundle args = new Bundle();
            args.putString("key_base", activity.keyPrefix);
            fragment.setArguments(args);
        }
        else {
            fragment = new PieSectionFragment();
            Bundle args = new Bundle();
            // The position is passed unchanged, so page 1 shows section 1 and page 2 shows section
            // 2.
            args.putInt("section_number", position);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override public CharSequence getPageTitle(int position) {
        int nameId = 0;

        switch(position) {
            case 0:
                nameId = R.string.pref_pie_page_settings;
                break;
            case 1:
                nameId = R.string.pref_pie_page_actions;
                break;
            case 2:
                nameId = R.string.pref_pie_page_apps;
                break;
            default:
        }

        return activity.context.getResources().getString(nameId);
    }
}
