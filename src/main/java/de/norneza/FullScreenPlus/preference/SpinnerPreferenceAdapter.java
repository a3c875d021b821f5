/*
 * Renders SpinnerPreference entries for both the closed spinner and its drop-down list by reading
 * texts, summaries and icons from the preference's arrays by position. Both paths go through
 * createView, and the drop-down flag decides whether the summary appears.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;

class SpinnerPreferenceAdapter extends ArrayAdapter {
    final SpinnerPreference preference;

    public SpinnerPreferenceAdapter(SpinnerPreference pref, Context context, int resource) {
        super(context, resource);
        preference = pref;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, true);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, false);
    }

    public View createView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        LayoutInflater inflater = (LayoutInflater) preference.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new view from the icon item layout; convertView is not used.
        View view = inflater.inflate(R.layout.icon_spinner_dropdown_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.spinnerItemText);
        // entries must hold every position the adapter reports; summaries and icons may be missing
        // or shorter, leaving later items without them.
        text.setText(preference.entries[position]);
        // summaries are shown in the drop-down list only
        if (isDropDown && preference.entrySummaries != null && position < preference.entrySummaries.length) {
            TextView summary = (TextView) view.findViewById(R.id.spinnerItemSummary);
            summary.setVisibility(View.VISIBLE);
            summary.setText(preference.entrySummaries[position]);
        }
        // Icons appear in both the closed and drop-down views.
        if (preference.entryIcons != null && position < preference.entryIcons.length) {
            ImageView icon = (ImageView) view.findViewById(R.id.spinnerItemIcon);
            icon.setImageDrawable(preference.entryIcons[position]);
        }
        return view;
    }
}
