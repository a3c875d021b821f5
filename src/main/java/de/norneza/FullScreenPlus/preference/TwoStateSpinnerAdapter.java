/*
 * Renders the two items of TwoStateSpinnerPreference's spinner. Position 0 is the true state and
 * any other position the false state. Labels and drop-down summaries come from the preference's
 * fields, with "True" and "False" used when a label is missing.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;

class TwoStateSpinnerAdapter extends ArrayAdapter {
    final TwoStateSpinnerPreference preference;
    /**
     * Kept so createView can inflate the layout passed to the constructor.
     */
    private int layoutResource;

    public TwoStateSpinnerAdapter(TwoStateSpinnerPreference pref, Context context, int resource) {
        super(context, resource);
        preference = pref;
        layoutResource = resource;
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
        // A new view is inflated each time; the layout must contain spinnerItemText and
        // spinnerItemSummary.
        View view = inflater.inflate(layoutResource, parent, false);
        TextView text = (TextView) view.findViewById(R.id.spinnerItemText);
        String label;
        if (position == 0)
            label = preference.trueLabel == null ? "True" : preference.trueLabel;
        else
            label = preference.falseLabel == null ? "False" : preference.falseLabel;

        text.setText(label);
        text.setGravity(Gravity.RIGHT);
        // The label's enabled state follows the spinner, so a disabled spinner dims its text.
        text.setEnabled(parent.isEnabled());
        // Summaries appear only in the drop-down list, so the closed spinner shows just the label.
        if (isDropDown){
            TextView summary = (TextView) view.findViewById(R.id.spinnerItemSummary);
            summary.setGravity(Gravity.RIGHT);

            // A null summary leaves the summary view as the layout defines it.
            if(position == 0){
                if(preference.trueSummary!=null){
                    summary.setVisibility(View.VISIBLE);
                    summary.setText(preference.trueSummary);
                }
            } else {
                if(preference.falseSummary!=null){
                    summary.setVisibility(View.VISIBLE);
                    summary.setText(preference.falseSummary);
                }
            }
        }

        return view;
    }
}
