/*
 * Holds an int in the min..max range, edited through a SeekBar whose positions 0..steps are scaled
 * linearly onto that range. Settings come from styled attributes. onBindView splits the row
 * between text and widget by weight, fills the optional min and max labels and the summary through
 * format strings, and positions the bar. Drags are applied when the touch ends, and other user
 * moves are applied at once. Each value must pass the change listener, then it is clamped and
 * persisted.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.StyleableAttrs;

@SuppressWarnings("unused")
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Number of bar positions; it must be non-zero because getStepSize divides by it.
     */
    private int steps;
    private int min;
    private int max;
    private float weight;
    private CharSequence summaryFormat;
    private CharSequence minLabel;
    private CharSequence maxLabel;
    /**
     * True between the start and end of a touch drag, so values in between only update the
     * summary.
     */
    private boolean tracking;
    /**
     * Stored value in the min..max range, not the bar position.
     */
    private int progress;
    private TextView summaryView;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.SeekBarPreference, 0, 0);
        try {
            setWeight(a.getFloat(StyleableAttrs.SeekBarPreference_widgetWeight, 0.5f));
            setMax(a.getInteger(StyleableAttrs.SeekBarPreference_max, 0));
            setMin(a.getInteger(StyleableAttrs.SeekBarPreference_min, 0));
            // Read after setMax and setMin so the default is one step per integer: min 0 and max
            // 10 give 10 steps.
            setSteps(a.getInteger(StyleableAttrs.SeekBarPreference_steps, max - min));
            setMaxLabel(a.getString(StyleableAttrs.SeekBarPreference_maxLabel));
            setMinLabel(a.getString(StyleableAttrs.SeekBarPreference_minLabel));
            setSummaryFormat(a.getString(StyleableAttrs.SeekBarPreference_formatSummary));
        } finally {
            a.recycle();
        }
    }

    /**
     * Clamps to the range between min and max, whichever is larger, so reversed bounds still work:
     * with 0..100, 150 becomes 100. The value is persisted only on change, and applyProgress
     * passes false to skip notifyChanged.
     */
    private void clampAndSetProgress(int value, boolean notifyChanged) {
        if (value > Math.max(max, min)) value = Math.max(max, min);
        if (value < Math.min(max, min)) value = Math.min(max, min);
        if (value != progress) {
            progress = value;
            persistInt(progress);
            if (notifyChanged)
                notifyChanged();
        }
    }

    // the seek bar runs from 0 to steps; values are mapped onto min..max
    private void updateSeekBar(SeekBar seekBar, int value) {
        // With min 10, max 50 and 4 steps the step size is 10, so value 30 maps to position 2; the
        // cast truncates.
        seekBar.setProgress((int) ((value - min) / getStepSize()));
    }

    private int progressToValue(SeekBar seekBar) {
        // The inverse of updateSeekBar: position 2 gives 2 * 10 + 10 = 30. With 0..10 in 3 steps,
        // position 1 gives 3.33, truncated to 3.
        return (int) (seekBar.getProgress() * getStepSize() + min);
    }

    private float getStepSize() {
        // Float division keeps step sizes that are not whole numbers.
        return (max - min) / (float) steps;
    }

    /**
     * The format must take one int, as in "%d%%"; nothing happens until summaryView is bound.
     */
    private void updateSummary(int progress) {
        if (summaryFormat != null && summaryView != null) {
            String summaryStr = String.format((String) summaryFormat, progress);
            summaryView.setText(summaryStr);
        }
    }

    public CharSequence getMinLabel() {
        return minLabel;
    }

    /**
     * Values outside 0..1 become 0.5; notifyChanged runs only on a real change.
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

    public void setMin(int minProgress) {
        if (minProgress != min) {
            this.min = minProgress;
            notifyChanged();
        }
    }

    /**
     * Nothing happens when the bar already matches progress; if the listener rejects the value,
     * the bar snaps back to the stored progress.
     */
    void applyProgress(SeekBar seekBar) {
        int progressValue = progressToValue(seekBar);
        if (progressValue != progress) {
            if (callChangeListener(progressValue)) {
                clampAndSetProgress(progressValue, false);
            } else {
                updateSeekBar(seekBar, this.progress);
            }
        }
    }

    public void setMinLabel(CharSequence minLabel) {
        // The check counts a change between null and non-null in either direction, as well as
        // unequal text.
        if ((minLabel == null && this.minLabel != null) || (minLabel != null && !minLabel.equals(this.minLabel))) {
            this.minLabel = minLabel;
            notifyChanged();
        }
    }

    public CharSequence getMaxLabel() {
        return maxLabel;
    }

    public void setMax(int maxProgress) {
        if (maxProgress != max) {
            max = maxProgress;
            notifyChanged();
        }
    }

    public void setMaxLabel(CharSequence maxLabel) {
        if ((maxLabel == null && this.maxLabel != null) || (maxLabel != null && !maxLabel.equals(this.maxLabel))) {
            this.maxLabel = maxLabel;
            notifyChanged();
        }
    }

    public float getWeight() {
        return weight;
    }

    public void setSteps(int steps) {
        if (steps != this.steps) {
            this.steps = steps;
            notifyChanged();
        }
    }

    public void setSummaryFormat(CharSequence summaryFormat) {
        if ((summaryFormat == null && this.summaryFormat != null) || (summaryFormat != null && !summaryFormat.equals(this.summaryFormat))) {
            this.summaryFormat = summaryFormat;
            // The summary is redrawn at once when the view is bound, with no rebind.
            updateSummary(progress);
        }
    }

    /**
     * Unlike user moves, this notifies so the bound bar and labels are redrawn.
     */
    public void setProgress(int value) {
        clampAndSetProgress(value, true);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup vg = (ViewGroup) view;
        // Each RelativeLayout child of the row gets 1 - weight of the width and the widget frame
        // gets weight, so 0.3 gives a 70/30 split.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof RelativeLayout) {
                child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f - getWeight()));
            }
        }
        LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, getWeight()));
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryFormat != null) {
            // Made visible because the formatted text stands in for the summary even when no
            // static summary was set.
            summaryView.setVisibility(View.VISIBLE);
            updateSummary(progress);
        }
        TextView minLabelView = (TextView) view.findViewById(R.id.minlabel);
        if (minLabelView != null) {
            CharSequence minLabel = getMinLabel();
            if (minLabel == null || minLabel.length() == 0) {
                minLabelView.setVisibility(View.GONE);
            } else {
                minLabelView.setVisibility(View.VISIBLE);
                // The label is used as a format string with min as its argument, so "%d" shows the
                // minimum.
                String labelStr = String.format((String) minLabel, min);
                minLabelView.setText(labelStr);
            }
        }
        TextView maxLabelView = (TextView) view.findViewById(R.id.maxlabel);
        if (maxLabelView != null) {
            CharSequence maxLabel = getMaxLabel();
            if (maxLabel == null || maxLabel.length() == 0) {
                maxLabelView.setVisibility(View.GONE);
            } else {
                maxLabelView.setVisibility(View.VISIBLE);
                String labelStr = String.format((String) maxLabel, max);
                maxLabelView.setText(labelStr);
            }
        }
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar's range is set before its position so the position is not limited by an old
        // range.
        seekBar.setMax(steps);
        updateSeekBar(seekBar, progress);
    }

    @SuppressWarnings("all")
    @Override
    protected View onCreateView(ViewGroup parent) {
        // Set before super.onCreateView so that call inflates this layout into the widget frame.
        setWidgetLayoutResource(R.layout.preference_widget_seekbar);
        return super.onCreateView(parent);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Drag moves are applied at stop, other user moves at once, while the summary follows the
        // bar on every move.
        if (fromUser && !tracking) applyProgress(seekBar);
        updateSummary(progressToValue(seekBar));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current progress; otherwise defaultValue must be a non-null
        // Integer.
        setProgress(restoreValue ? getPersistedInt(progress) : (Integer) defaultValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // A drag is applied once, at its end, and only if it moved the value.
        if (progressToValue(seekBar) != progress) {
            applyProgress(seekBar);
        }
    }
}
