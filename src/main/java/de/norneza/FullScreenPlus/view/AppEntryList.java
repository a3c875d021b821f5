/*
 * Keeps an untyped list of AppEntry items tied to an options view, and can check whether any
 * entry's package name starts with a given prefix.
 */
package de.norneza.FullScreenPlus.view;

import java.util.ArrayList;

public class AppEntryList extends ArrayList
{
    final OptionApplistView optionsView;

    public AppEntryList(OptionApplistView optionsView)
    {
        super();
        this.optionsView = optionsView;
    }

    /**
     * Scans in order and stops at the first match, and an empty list gives false. Every element
     * must be an AppEntry with a non-null package name.
     */
    public boolean hasPackagePrefix(String prefix)
    {
        for (Object obj : this)
        {
            AppEntry item = (AppEntry) obj;
            if (item.getPackageName().startsWith(prefix))
            {
                return true;
            }
        }
        return false;
    }
}
