package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.StyleableAttrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class OptionApplistView, is able to display a list of applications, together
 * with a control for sorting the list and a control for choosing
 * which apps are shown.  
 */
public class OptionApplistView extends LinearLayout {
    private Context context;
    private AppListAdapter adapter;

    /** Which apps are shown. */
    int appsMode;
    
    /** The sort mode of the list. */
    int sortMode;
    
    /** The list mode. */
    int listMode;

    /** The list of installed apps */
    private AppEntryList appInfos = new AppEntryList(this);
    
    /** The list of currently visible applications */
    ArrayList visibleApps = new ArrayList();
    
    /** If full component names are used, or only package names. 
     * Set by setFullComponentNames(boolean).
     */
    private boolean fullComponentNames;
    /**
     * This holds the resource id of the check indicator for the current list mode. It is 0 in mode
     * 2 or when the theme lacks the attribute.
     */
    int choiceIndicatorRes;

    /**
     * Instantiates a new app selector view.
     *
     * @param context the _context
     */
    public OptionApplistView(final Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new app selector view.
     *
     * @param context the _context
     * @param attrs the _attrs
     */
    public OptionApplistView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new app selector view.
     *
     * @param context the _context
     * @param attrs the _attrs
     * @param defStyleAttr the _def style attr
     */
    public OptionApplistView(final Context context, final AttributeSet attrs, 
                            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The adapter is given visibleApps itself. refreshList refills that same list in place, so
        // it must never be reassigned.
        this.adapter = new AppListAdapter(this, this.context, R.layout.icon_list_item_info, 
                                          this.visibleApps);
        // This must come after the adapter is created, because loadApps ends in refreshList, which
        // notifies the adapter.
        loadApps();
        // the layout is inflated after the adapter exists, so onFinishInflate() can attach it
        inflate(this.context, R.layout.pref_applist_layout, this);

        // Attributes are read only after inflation, because the selector setters look up child
        // views that exist only from then on.
        final TypedArray a = this.context.getTheme().obtainStyledAttributes(
                attrs, StyleableAttrs.OptionApplistView, 0, 0);
        try {
            setAppsSelectorEnabled(a.getBoolean(StyleableAttrs.OptionApplistView_showAppsSelector, false));
            setSortSelectorEnabled(a.getBoolean(StyleableAttrs.OptionApplistView_showSortSelector, false));

            // setAppsMode and setSortMode each call refreshList, so the list is rebuilt again
            // here.
            setAppsMode(a.getInteger(StyleableAttrs.OptionApplistView_defaultApps, 0));
            setSortMode(a.getInteger(StyleableAttrs.OptionApplistView_defaultSort, 0));

            setListMode(a.getInteger(StyleableAttrs.OptionApplistView_listMode, 0));
            // The default is true, so selections are matched against "package/activity" names.
            fullComponentNames = a.getBoolean(StyleableAttrs.OptionApplistView_fullComponentNames, true);
        }
        finally {
            a.recycle();
        }
        // The inflate above does not call this view's onFinishInflate, so a view built in code
        // attaches its adapter and listeners here, once its list mode is known.
        onFinishInflate();
    }

    /**
     * Refresh the list of currently available apps, e.g.
     * when the settings changed.
     */
    final void refreshList() {
        // The list is rebuilt in place; see the constructor.
        visibleApps.clear();
        // Mode 1 shows every entry. Any other value shows only entries flagged as system apps,
        // which loadApps and addApp set for launcher activities and added apps. Other installed
        // packages are flagged false.
        if (appsMode == 1) {
            visibleApps.addAll(appInfos);
        }
        else {
            for (AppEntry appEntry : (Iterable<AppEntry>) this.appInfos) {
                if (appEntry.isSystemApp()) {
                    visibleApps.add(appEntry);
                }
            }
        }

        // This relies on AppEntry's natural ordering.
        Collections.sort(visibleApps);
        // Because the list changed in place, the ListView has to be told explicitly.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads all launchable activities and the other installed applications.
     */
    private void loadApps() {
        // Clearing first keeps repeated calls from duplicating entries.
        this.appInfos.clear();
        PackageManager pm = this.context.getPackageManager();
        // check each package for launchable main activities
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        // A package with several launcher activities yields one entry per activity.
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : launchables) {
            // Any failure, such as a package that vanishes between the two queries, drops only
            // this entry.
            try {
                final String packageName = info.activityInfo.packageName; 
                final String activityName = info.activityInfo.name;
                // The entry name is "package/activity", for example
                // "com.example/com.example.Main".
                final String fullName = new StringBuilder(String.valueOf(packageName)).append("/")
                                        .append(activityName).toString();
                final String labelName = info.activityInfo.loadLabel(pm).toString();
                AppEntry appEntry = new AppEntry(this)
                                    .setLabel(labelName)
                                    .setSubtitle(packageName)
                                    .setSummary("\"" + packageName + "\"")
                                    .setIcon(info.loadIcon(pm))
                                    .setSortKey(pm.getPackageInfo(packageName, 0).firstInstallTime)
                                    .setPackageName(fullName)
                                    .setSystemApp(true);

                this.appInfos.add(appEntry);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // now add the installed applications that are not in the list yet
        for (ApplicationInfo appinfo : pm.getInstalledApplications(0)) {
            final String pName = appinfo.packageName;
            if (this.appInfos.hasPackagePrefix(pName) == false) {
                try {
                    AppEntry appEntry = new AppEntry(this)
                                        .setLabel(appinfo.loadLabel(pm).toString())
                                        .setSubtitle(pName)
                                        .setSummary("\"" + pName + "\"")
                                        .setIcon(appinfo.loadIcon(pm))
                                        .setSortKey(pm.getPackageInfo(pName, 0).firstInstallTime)
                                        .setPackageName(pName)
                                        .setSystemApp(false);

                    // A failing package is skipped without aborting the loop.
                    this.appInfos.add(appEntry);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        refreshList();
    }

    /**
     * Adds the given _application to the list of available applications.
     *
     * @param _label the _app label
     * @param _summary the _summary
     * @param _launchinfo the launch information of the new entry
     * @param drawable the drawable
     * @param _sortinfo the _sortinfo
     */
    public void addApp(final String _label, final String _summary, final String _launchinfo, 
                       final Drawable drawable, final long _sortinfo) {

        // No summary is set, and the entry is flagged as a system app, so it is visible in every
        // apps mode.
        AppEntry appEntry = new AppEntry(this)
                .setLabel(_label)
                .setSubtitle(_summary)
                .setIcon(drawable)
                .setSortKey(_sortinfo)
                .setPackageName(_launchinfo)
                .setSystemApp(true);

        this.appInfos.add(appEntry);

        refreshList();
    }

    /**
     * Sets the list select mode, for single-select etc.
     * <br />
     * Possible values:
     * <li># 0 = multi-select mode
     * <li># 1 = single-select mode
     * <li># 2 = no choice indicator
     *
     * @param mode the mode
     */
    public void setListMode(final int mode) {
        this.listMode = mode;
        switch (listMode) {
        case 0:
            // The indicator is read from the AppTheme style, not the view's current theme. Any
            // mode other than 0, 1 or 2 leaves choiceIndicatorRes unchanged.
            TypedArray a = this.context.getTheme().obtainStyledAttributes(R.style.AppTheme, 
                              new int[] { android.R.attr.listChoiceIndicatorMultiple });
            // This yields 0 if the style does not define the attribute.
            this.choiceIndicatorRes = a.getResourceId(0, 0);
            a.recycle();
            break;
        case 1:
            a = this.context.getTheme().obtainStyledAttributes(R.style.AppTheme, 
                                          new int[] { android.R.attr.listChoiceIndicatorSingle });
            this.choiceIndicatorRes = a.getResourceId(0, 0);
            a.recycle();
            break;
        case 2:
            this.choiceIndicatorRes = 0;
            break;
        }
    }

    /**
     * Displays or hides the controls for sorting the list.
     *
     * @param visible if controls are visible or not
     */
    public void setSortSelectorEnabled(boolean visible) {
        // This is only valid after the layout is inflated; before that, findViewById returns null.
        final TextSelectView sort = (TextSelectView) findViewById(R.id.prefAppsListViewSortAppsSwitch);
        sort.setVisibility(visible == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Displays or hides the controls for selecting which apps
     * are shown in the list.
     *
     * @param visible if controls are visible or not
     */
    public void setAppsSelectorEnabled(boolean visible) {
        final TextSelectView apps = (TextSelectView) findViewById(R.id.prefAppsListViewShowAppsSwitch);
        apps.setVisibility(visible == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the apps mode.
     *
     * @param mode the mode, 1 = shows all apps, otherwise only launchable apps are shown.
     */
    public void setAppsMode(int mode) {
        appsMode = mode;
        refreshList();
    }
    
    /**
     * Select given app, leading to getSelectedLaunchinfo()
     * and getSelectedLaunchinfos() returning the correct values.
     *
     * @param selected the selected
     */
    public void setSelectedApp(String selected) {
        // A null value leaves every check state untouched. Otherwise exactly the matching entries
        // become checked and all others are cleared. In package mode, every activity of that
        // package is checked.
        if (selected != null) {
            for (AppEntry entry : (Iterable<AppEntry>) this.appInfos) {
                if (fullComponentNames == true) {
                    entry.setChecked(entry.getPackageName().equals(selected));
                }
                else {
                    entry.setChecked(entry.getSubtitle().equals(selected));
                }
            }
            refreshList();
        }
    }

    /**
     * Set multiple apps selected at once. The set of items must
     * either be package names or component-names, as when using
     * getSelectedLaunchinfos() with the same setting.
     *
     * @param selection the selection
     */
    public void setSelectedApps(Set selection) {
        // An empty set clears all checks, and null leaves them untouched. The set must hold the
        // same kind of names that fullComponentNames selects.
        if (selection != null) {
            for (AppEntry entry : (Iterable<AppEntry>) this.appInfos) {
                if (fullComponentNames == true) {
                    entry.setChecked(selection.contains(entry.getPackageName()));
                }
                else {
                    entry.setChecked(selection.contains(entry.getSubtitle()));
                }
            }
            refreshList();
        }
    }

    /**
     * Gets the currently selected app, only useful for single-select
     * mode.
     *
     * @return name or component name of the last selected app, 
     * depending on setFullComponentNames()
     */
    public String getSelectedLaunchinfo() {
        // This returns null if nothing is checked. If several entries are checked, the last one in
        // appInfos order wins. Hidden entries count as well, since appInfos is scanned rather than
        // visibleApps.
        String result = null;
        for (AppEntry apps : (Iterable<AppEntry>) this.appInfos) {
            if (apps.isChecked() == true) {
                if (fullComponentNames == true) {
                    result = apps.getPackageName();
                }
                else {
                    result = apps.getSubtitle();
                }
            }
        }

        return result;
    }

    /**
     * Gets the selected apps, as a generic set object.
     *
     * @return set of names or component names of the checked apps,
     * depending on setFullComponentNames()
     */
    public Set getSelectedLaunchinfos() {
        // The set collapses duplicates: in package mode, several checked activities of one package
        // give one name.
        Set result = new HashSet();
        for (AppEntry appEntry : (Iterable<AppEntry>) this.appInfos) {
            if (appEntry.isChecked() == true) {
                if (fullComponentNames == true) {
                    result.add(appEntry.getPackageName());
                }
                else {
                    result.add(appEntry.getSubtitle());
                }
            }
        }

        return result;
    }

    /**
     * Sets the sort mode.
     *
     * @param _mode the sort mode
     */
    public void setSortMode(final int _mode) {
        this.sortMode = _mode;
        refreshList();
    }

    /**
     * Sets the list to use full component names or shorter package names.
     *
     * @param useFull whether full component names are used
     */
    public void setFullComponentNames(boolean useFull) {
        // Nothing is refreshed; the setting affects only later select and get calls.
        this.fullComponentNames = useFull;
    }

    /**
     * Finishes inflation by connecting view references and
     * setting up event handlers.
     */
    @Override
    protected void onFinishInflate() {
        ListView listView = (ListView) findViewById(R.id.prefAppsListView);

        listView.setAdapter(adapter);
        // Mode 2 shows no indicator, so rows get no click handler and cannot be checked by
        // tapping.
        if (this.listMode != 2) {
            listView.setOnItemClickListener(new AppItemClickListener(this));
        }
        // we use a custom control to select which apps are shown
        final TextSelectView apps = (TextSelectView) findViewById(R.id.prefAppsListViewShowAppsSwitch);
        apps.setOnTextSelectListener(new AppsModeSelectListener(this));
        // we use a custom control to select how the apps are sorted
        final TextSelectView sort = (TextSelectView) findViewById(R.id.prefAppsListViewSortAppsSwitch);
        sort.setOnTextSelectListener(new SortModeSelectListener(this));

        super.onFinishInflate();
    }
}
