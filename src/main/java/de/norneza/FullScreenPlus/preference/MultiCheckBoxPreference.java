/*
 * Stores an int bitmask shown as a row of checkable text items, one for each label from the
 * entries attribute. Each bind rebuilds the items in the widget frame, label i getting bit 1 << i,
 * tagged on its view. A tap flips that bit with XOR, persists the new mask and triggers a rebind
 * to redraw the checks.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.StyleableAttrs;

@SuppressWarnings("deprecation")
public class MultiCheckBoxPreference extends Preference implements OnClickListener {
    private Context context;
    private CharSequence[] labels;
    /**
     * Bit i set means label i is checked; the 32nd label uses the sign bit, and later labels get 0
     * after the doubling overflows, so they cannot be toggled.
     */
    private int checkedMask;
    private float weight;

    public MultiCheckBoxPreference(Context context) {
        super(context);
    }

    public MultiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.MultiCheckBoxPreference, 0, 0);
        try {
            setWeight(a.getFloat(StyleableAttrs.MultiCheckBoxPreference_widgetWeight, 0.5f));
            labels = a.getTextArray(StyleableAttrs.MultiCheckBoxPreference_entries);
        } finally {
            a.recycle();
        }
    }

    /**
     * Values outside 0..1 become 0.5, so setWeight(1.5) stores 0.5; the row is refreshed only when
     * the stored value changes.
     */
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

    /**
     * notifyChanged rebinds the row so the checks match the new mask, then the mask is persisted.
     */
    public void setCheckedMask(int checkedMask) {
        if (checkedMask != this.checkedMask) {
            this.checkedMask = checkedMask;
            notifyChanged();
            persistInt(checkedMask);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        // Items are added fresh on every bind, so old ones are removed first or they would pile
        // up.
        layout.removeAllViews();
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setVisibility(View.VISIBLE);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        if (labels != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // each label owns one bit of the mask, tagged on its view
            int value = 0x01;
            for (CharSequence label : labels) {
                CheckedTextView item = (CheckedTextView) inflater.inflate(R.layout.preference_widget_feedback_item, layout, false);
                item.setText(label);
                item.setTag(value);
                // With mask 0b101 and three labels, the first and third items are checked.
                item.setChecked((checkedMask & value) == value);
                item.setOnClickListener(this);
                layout.addView(item);
                value *= 0x02;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the item's bit; mask 5 with a tap on the second item (tag 2) gives 5 ^ 2 = 7.
        int value = (int) view.getTag();
        setCheckedMask(checkedMask ^ value);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, 0 when absent.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current mask; otherwise defaultValue must be a non-null
        // Integer.
        setCheckedMask(restoreValue ? getPersistedInt(checkedMask) : (Integer) defaultValue);
    }
}
