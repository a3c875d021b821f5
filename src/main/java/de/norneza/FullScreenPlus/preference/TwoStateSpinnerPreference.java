/*
 * Stores a boolean through CheckBoxPreference but shows it as a spinner with two items. onBindView
 * splits the row between text and widget by weight, builds a new TwoStateSpinnerAdapter, selects
 * the item that matches isChecked and then listens. Choosing an item sets the checked state and
 * switches the summary to that state's text.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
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
 * Boolean preference shown as a two-item spinner. Labels and summaries come from its attributes.
 */
@SuppressWarnings({"unused", "UnusedDeclaration"})
public class TwoStateSpinnerPreference extends CheckBoxPreference implements AdapterView.OnItemSelectedListener {
    // These fields are package-private because TwoStateSpinnerAdapter reads them directly.
    Context context;
    String trueLabel, falseLabel;
    String trueSummary, falseSummary;
    private float weight;

    public TwoStateSpinnerPreference(Context context) {
        this(context, null);
    }

    public TwoStateSpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.TwoStateSpinnerPreference, 0, 0);
        try {
            setWeight(a.getFloat(StyleableAttrs.TwoStateSpinnerPreference_widgetWeight, 0.5f));
            trueLabel = a.getString(StyleableAttrs.TwoStateSpinnerPreference_entryTrue);
            falseLabel = a.getString(StyleableAttrs.TwoStateSpinnerPreference_entryFalse);
            trueSummary = a.getString(StyleableAttrs.TwoStateSpinnerPreference_summaryTrue);
            falseSummary = a.getString(StyleableAttrs.TwoStateSpinnerPreference_summaryFalse);
        } finally {
            a.recycle();
        }
        setWidgetLayoutResource(R.layout.preference_widget_spinner);
    }

    public float getWeight() {
        return weight;
    }

    // Values outside 0..1 become 0.5; notifyChanged runs only on a real change.
    public void setWeight(float weight) {
        if (this.weight != weight) {
            if (weight >= 0 && weight <= 1) {
                this.weight = weight;
            } else {
                this.weight = 0.5f;
            }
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
                // Each RelativeLayout child of the row gets 1 - weight of the width and the widget
                // frame gets weight.
                child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f - getWeight()));
            }
        }
        LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, getWeight()));
        TwoStateSpinnerAdapter adapter = new TwoStateSpinnerAdapter(this, context, R.layout.icon_spinner_dropdown_item);
        // These two items only give the adapter a count of two; the shown text comes from the
        // labels in createView.
        adapter.add("True");
        adapter.add("False");
        Spinner spinner = (Spinner) view.findViewById(R.id.itemSpinner);
        spinner.setAdapter(adapter);
        // item 0 stands for checked, item 1 for unchecked
        spinner.setSelection(isChecked() ? 0 : 1);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Set again before super.onCreateView so that call inflates the spinner layout into the
        // widget frame.
        setWidgetLayoutResource(R.layout.preference_widget_spinner);
        return super.onCreateView(parent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // ArrayAdapter uses the position as the item id, so id 0, the first item, means checked.
        // The summary is then replaced by that state's summary, or by null if it has none.
        setChecked((int) id == 0);
        setSummary(isChecked() ? trueSummary : falseSummary);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
