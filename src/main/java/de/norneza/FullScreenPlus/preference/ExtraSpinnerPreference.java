/*
 * A SpinnerPreference with an extra image in its widget that reports value changes and image taps
 * to one ExtraSpinnerListener. Whether the image shows and takes clicks follows extraVisible and
 * is applied each time the view is bound.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import de.norneza.FullScreenPlus.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ExtraSpinnerPreference extends SpinnerPreference implements View.OnClickListener {
    private ExtraSpinnerListener listener;
    private ImageView extraImage;
    // Mirrors the last value passed to setValue; it starts empty, so the first non-empty value
    // counts as a change.
    private String value = "";
    private boolean extraVisible = false;
    private boolean notifyOnChange = false;

    public ExtraSpinnerPreference(Context context) {
        this(context, null);
    }

    public ExtraSpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_extra_spinner);
    }

    // INVISIBLE keeps the image's space in the row. extraImage exists only after onBindView, which
    // is where this runs.
    private void updateExtraImage() {
        if (extraVisible) {
            extraImage.setOnClickListener(this);
            extraImage.setVisibility(View.VISIBLE);
        } else {
            extraImage.setOnClickListener(null);
            extraImage.setVisibility(View.INVISIBLE);
        }
    }

    // The listener is told the current value at once so it can sync; it must be non-null, as it is
    // called without a check.
    public void setListener(ExtraSpinnerListener listener) {
        this.listener = listener;
        this.listener.onValueChanged(this, value);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // value must be non-null. The listener hears only real changes, and with notifyOnChange
        // each change is also reported as an extra click.
        if (!value.equals(this.value)) {
            if (listener != null) {
                listener.onValueChanged(this, value);
                if (notifyOnChange) {
                    listener.onExtraClicked(this, value);
                }
            }
            this.value = value;
        }
        this.value = value;
    }

    // Only stores the flag; the image changes on the next bind.
    public void setExtraVisible(boolean extraVisible) {
        this.extraVisible = extraVisible;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        extraImage = (ImageView) view.findViewById(R.id.extraImage);
        updateExtraImage();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onExtraClicked(this, value);
        }
    }
}
