/*
 * Changes the checked state of app rows when they are tapped. In mode 0 it flips the tapped entry,
 * in mode 1 it makes the tapped entry the only checked one, and other modes change nothing. The
 * list is refreshed in every case.
 */
package de.norneza.FullScreenPlus.view;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class AppItemClickListener implements AdapterView.OnItemClickListener
{
    final OptionApplistView optionsView;

    AppItemClickListener(OptionApplistView optionsView)
    {
        this.optionsView = optionsView;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int itemIdx, long id)
    {
        // itemIdx is used directly as an index into visibleApps, so the rows on screen must follow
        // that list's order.
        AppEntry item = (AppEntry) optionsView.visibleApps.get(itemIdx);
        if (optionsView.listMode == 0)
        {
            item.setChecked(!item.isChecked());
        } else
        if (optionsView.listMode == 1)
        {
            for (AppEntry app : (ArrayList<AppEntry>) optionsView.visibleApps)
            {
                app.setChecked(app == item);
            }
        }
        optionsView.refreshList();
    }
}
