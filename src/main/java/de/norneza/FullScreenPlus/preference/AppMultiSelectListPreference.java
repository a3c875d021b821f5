/*
 * Multi-choice form of AppSelectListPreference that keeps a Set<String> instead of a single
 * String. It reuses the parent's dialog with multiSelect on and adds an optional pseudo-app entry
 * each time the list is built. It preselects the stored set on bind and stores the checked set on
 * a positive close. Its instance state nests inside the parent's, so both levels restore.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * App picker that persists the set of checked apps, e.g. package names with fullComponentNames
 * off. An extra entry that is no installed app can be offered beside the apps.
 */
@SuppressWarnings("unused")
public class AppMultiSelectListPreference extends AppSelectListPreference {
    private Set<String> values = new HashSet<String>();
    private String extraLabel;
    private String extraApp;
    private Drawable extraIcon;

    public AppMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMultiSelect(true);
    }

    /**
     * Adds an entry to the list on each showing, stored as app when checked.
     */
    public void setExtraApp(String label, String app, Drawable icon) {
        extraLabel = label;
        extraApp = app;
        extraIcon = icon;
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        // The parent builds a new list for every dialog, so the extra entry is added each time;
        // its app string also serves as its stored value.
        if (extraApp != null)
            appList.addApp(extraLabel, extraApp, extraApp, extraIcon, 0);
        return view;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Runs after the parent has applied its own single selection, so the set decides what is
        // checked.
        appList.setSelectedApps(values);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The parent's onDialogClosed is not called, so no single String is written under the key
        // that holds the set.
        if (positiveResult) {
            Set<String> newValues = appList.getSelectedLaunchinfos();
            if (callChangeListener(newValues)) {
                setValues(newValues);
            }
        }
    }

    private void setValues(Set<String> newValues) {
        values = newValues;
        // shouldPersist is false without a key or when persistence is off; values still changes in
        // memory.
        if (shouldPersist())
            getSharedPreferences().edit().putStringSet(getKey(), newValues).apply();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue)
            values = getSharedPreferences().getStringSet(getKey(), values);
        else
            setValues((Set<String>) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (isPersistent())
            return superState;
        // Wraps the parent's state, so restoring unwraps this level and hands the inner state to
        // the parent.
        SavedState state = new SavedState(superState);
        state.values = values;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
        values = ((SavedState) state).values;
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new MultiSelectListStateCreator();
        Set<String> values;

        SavedState(Parcel source) {
            super(source);
            // Reads in the order writeToParcel wrote, parent state first and then the array; the
            // HashSet does not keep the order.
            values = new HashSet<String>(Arrays.asList(source.createStringArray()));
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeStringArray(values.toArray(new String[0]));
        }
    }
}
