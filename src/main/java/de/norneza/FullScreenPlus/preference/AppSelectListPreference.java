/*
 * Dialog preference whose dialog is a freshly built OptionApplistView. The constructor reads the
 * list options from the preference's XML attributes, and the two setters choose check boxes and
 * the app range. All of these take effect only when onCreateDialogView next builds the list. On
 * bind, the stored app is preselected; a positive close stores the new pick if the change listener
 * allows it. A non-persistent value survives through SavedState.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import de.norneza.FullScreenPlus.StyleableAttrs;
import de.norneza.FullScreenPlus.view.OptionApplistView;

/**
 * Dialog preference that picks one app from an OptionApplistView and persists it as a String,
 * "package/class" unless fullComponentNames is off. The list's attributes are read from the
 * preference's own.
 */
@SuppressWarnings("unused")
public class AppSelectListPreference extends DialogPreference {
    private Context context;
    /**
     * Package-visible so AppMultiSelectListPreference can add entries and read the checked set.
     */
    OptionApplistView appList;
    private boolean showAppsSelector;
    private boolean showSortSelector;
    private int sortMode;
    private boolean fullComponentNames;
    private boolean multiSelect = false;
    private boolean showSystemApps = false;
    private String value;

    public AppSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Unset attributes keep both selectors off, sort mode 0 and full component names on;
        // recycle runs even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.OptionApplistView, 0, 0);
        try {
            showAppsSelector = a.getBoolean(StyleableAttrs.OptionApplistView_showAppsSelector, false);
            showSortSelector = a.getBoolean(StyleableAttrs.OptionApplistView_showSortSelector, false);
            sortMode = a.getInteger(StyleableAttrs.OptionApplistView_defaultSort, 0);
            fullComponentNames = a.getBoolean(StyleableAttrs.OptionApplistView_fullComponentNames, true);
        } finally {
            a.recycle();
        }
    }

    /**
     * True gives the list check boxes (list mode 0), false radio buttons (list mode 1).
     */
    public void setMultiSelect(boolean multiSelect) {
        // Read only in onCreateDialogView, so it must be set before the dialog is shown, as the
        // subclass does in its constructor.
        this.multiSelect = multiSelect;
    }

    /**
     * True lists all apps (apps mode 1), false only the launchable ones (apps mode 0).
     */
    public void setShowSystemApps(boolean showSystemApps) {
        this.showSystemApps = showSystemApps;
    }

    @Override
    protected View onCreateDialogView() {
        // A new view for every dialog, so earlier unsaved selections do not carry over;
        // onBindDialogView restores the stored one.
        appList = new OptionApplistView(context);
        appList.setAppsSelectorEnabled(showAppsSelector);
        appList.setSortSelectorEnabled(showSortSelector);
        appList.setSortMode(sortMode);
        appList.setFullComponentNames(fullComponentNames);
        appList.setListMode(multiSelect ? 0 : 1);
        appList.setAppsMode(showSystemApps ? 1 : 0);
        return appList;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        appList.setSelectedApp(value);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // null when nothing is checked, which removes the stored app
            String newValue = appList.getSelectedLaunchinfo();
            // A false from the change listener leaves both value and storage unchanged.
            if (callChangeListener(newValue)) {
                value = newValue;
                persistString(newValue);
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current value, which is null at first; otherwise the default
        // is stored at once.
        value = restoreValue ? getPersistedString(value) : (String) defaultValue;
        if (!restoreValue)
            persistString(value);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persisted value is read back from the preferences, so only a non-persistent one is kept.
        if (isPersistent())
            return superState;
        SavedState state = new SavedState(superState);
        state.value = value;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
        value = ((SavedState) state).value;
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SelectListStateCreator();
        String value;

        SavedState(Parcel source) {
            super(source);
            // Reads in the order writeToParcel wrote: parent state, then the string.
            value = source.readString();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }
    }
}
