/*
 * Preference row that splits its width between the title area and a Spinner listing the configured
 * entries. The entry arrays and icons come from the XML attributes at construction. Each bind
 * builds a new adapter, selects the stored value's index and listens for picks. A pick goes
 * through the change listener and setValue, which persists and rebinds. A non-persistent value is
 * carried through SavedState.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.StyleableAttrs;

/**
 * String preference shown as a spinner. Entry i shows entries[i] with its summary and icon and
 * stores entryValues[i].
 */
@SuppressWarnings({"unused", "UnusedDeclaration"})
public class SpinnerPreference extends Preference implements AdapterView.OnItemSelectedListener {
    Context context;
    // Parallel arrays indexed by entry position; any of them is null when its attribute is
    // missing.
    CharSequence[] entries;
    CharSequence[] entryValues;
    CharSequence[] entrySummaries;
    Drawable[] entryIcons;
    private String value;
    // Share of the row given to the spinner; the title side gets 1 - weight.
    private float weight;

    public SpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.SpinnerPreference, 0, 0);
        try {
            // Weights outside 0..1 fall back to 0.5, as in the other spinner preference.
            weight = a.getFloat(StyleableAttrs.SpinnerPreference_widgetWeight, 0.5f);
            // So 0.3 stays 0.3, while 1.5 or -0.2 becomes 0.5.
            if (weight < 0 || weight > 1)
                weight = 0.5f;
            entries = a.getTextArray(StyleableAttrs.SpinnerPreference_entries);
            entryValues = a.getTextArray(StyleableAttrs.SpinnerPreference_entryValues);
            entrySummaries = a.getTextArray(StyleableAttrs.SpinnerPreference_entrySummaries);
            // The icons are an array of drawable references.
            int iconsId = a.getResourceId(StyleableAttrs.SpinnerPreference_entryIcons, 0);
            if (iconsId != 0) {
                TypedArray icons = context.getResources().obtainTypedArray(iconsId);
                entryIcons = new Drawable[icons.length()];
                // The drawables are loaded once here and shared by every bind.
                for (int i = 0; i < entryIcons.length; i++)
                    entryIcons[i] = icons.getDrawable(i);
                icons.recycle();
            }
        } finally {
            a.recycle();
        }
        // Set here, so a subclass can replace it in its constructor.
        setWidgetLayoutResource(R.layout.preference_widget_spinner);
    }

    /**
     * Persists the value and rebinds the row, only when it changes.
     */
    public void setValue(String value) {
        // Skipping an equal value ends the loop that notifyChanged starts: the rebind selects the
        // same entry, onItemSelected sees no change and nothing is stored again. A null value is
        // ignored.
        if (value != null && !value.equals(this.value)) {
            this.value = value;
            persistString(value);
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup vg = (ViewGroup) view;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof RelativeLayout) {
                // With weight 0.3, the title side takes 0.7 of the row and the widget frame takes
                // 0.3; width 0 lets the weights decide.
                child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f - weight));
            }
        }
        LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
        // The adapter draws each row from the arrays by position; the added entries give it its count.
        SpinnerPreferenceAdapter adapter = new SpinnerPreferenceAdapter(this, context, R.layout.icon_spinner_dropdown_item);
        adapter.addAll((Object[]) entries);
        Spinner spinner = (Spinner) view.findViewById(R.id.itemSpinner);
        spinner.setAdapter(adapter);
        // Index -1, from a null or unknown value, becomes 0, so the first entry is shown.
        spinner.setSelection(Math.max(0, findIndexOfValue(value)));
        spinner.setOnItemSelectedListener(this);
    }

    private int findIndexOfValue(String value) {
        for (int i = 0; entryValues != null && i < entryValues.length; i++) {
            // Compares as strings; with duplicate values the first match wins, and a null value
            // never matches.
            if (entryValues[i].toString().equals(value))
                return i;
        }
        return -1;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String newValue = entryValues[position].toString();
        // The spinner also reports the selection made on bind, which is no change.
        if (!newValue.equals(value) && callChangeListener(newValue)) {
            // setValue persists and calls notifyChanged, which rebinds the row with the new
            // selection.
            setValue(newValue);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a String, the type this preference stores.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the fallback is the current value, null at first, which setValue ignores;
        // otherwise the default is stored through setValue.
        setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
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
        // Only non-persistent preferences save a SavedState, so persistString inside setValue
        // writes nothing here; the row is still rebound.
        setValue(((SavedState) state).value);
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SpinnerStateCreator();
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
