/*
 * Refresh callback that saves the activity's pie actions each time refresh is called.
 */
package de.norneza.FullScreenPlus;

import de.norneza.FullScreenPlus.view.Refreshable;

class PieSettingCallback implements Refreshable {
    final PieSettingActivity activity;

    PieSettingCallback(final PieSettingActivity aActivity) {
        activity = aActivity;
    }

    @Override public void refresh() {
        activity.savePieActions();
    }
}
