/*
 * Holds one app row for the app list: label, subtitle, package, icon, checked state and a numeric
 * sort key. Setters return the entry so they can be chained. Ordering uses the owner view's
 * sortMode, read on every comparison, so changing the mode and sorting again reorders the same
 * entries.
 */
package de.norneza.FullScreenPlus.view;

import android.graphics.drawable.Drawable;

class AppEntry implements Comparable
{
    private String label;
    private String subtitle;
    private String packageName;
    private Drawable icon;
    private boolean checked;

    private boolean systemApp;
    private String summary;
    private long sortKey;

    /**
     * The list view whose sortMode decides how entries compare.
     */
    final OptionApplistView owner;

    AppEntry(OptionApplistView owner)
    {
        this.owner = owner;
    }

    /**
     * Mode 1 sorts by sort key descending, because the argument's key is compared against this
     * one's: keys 5 and 9 put 9 first. Mode 0 and any unknown mode compare labels ignoring case,
     * so both labels must be set before sorting in those modes.
     */
    public int compareByMode(AppEntry viewApp)
    {
        int result;
        switch (owner.sortMode)
        {
            default:
            case 0:
                result = label.compareToIgnoreCase(viewApp.getLabel());
                break;

            case 1:
                result = Long.valueOf(viewApp.getSortKey()).compareTo(this.sortKey);
                break;
        }
        return result;
    }

    public long getSortKey()
    {
        return sortKey;
    }

    public AppEntry setPackageName(String packageName)
    {
        this.packageName = packageName;
        return this;
    }

    public AppEntry setSortKey(long sortKey)
    {
        this.sortKey = sortKey;
        return this;
    }

    public AppEntry setIcon(Drawable icon)
    {
        this.icon = icon;
        return this;
    }

    public AppEntry setLabel(String label)
    {
        this.label = label;
        return this;
    }

    public AppEntry setChecked(boolean checked)
    {
        this.checked = checked;
        return this;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public AppEntry setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
        return this;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public AppEntry setSystemApp(boolean systemApp)
    {
        this.systemApp = systemApp;
        return this;
    }

    public AppEntry setSummary(String summary)
    {
        this.summary = summary;
        return this;
    }

    public boolean isSystemApp()
    {
        return systemApp;
    }

    /**
     * Comparable is raw here, so comparing against anything but an AppEntry throws
     * ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object o)
    {
        AppEntry viewApp = (AppEntry) o;
        return compareByMode(viewApp);
    }
}
