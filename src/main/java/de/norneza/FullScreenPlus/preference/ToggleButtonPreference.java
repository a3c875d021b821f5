/*
 * A CheckBoxPreference whose widget is a toggle-button layout. The checked state stays in
 * CheckBoxPreference, and each bind copies it onto the togglebutton view when that view is
 * Checkable.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import de.norneza.FullScreenPlus.R;

public class ToggleButtonPreference extends CheckBoxPreference {
    public ToggleButtonPreference(Context context) {
        super(context);
    }

    public ToggleButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View toggle = view.findViewById(R.id.togglebutton);
        // instanceof is already false for null; a view that is not Checkable is left as it is.
        if (toggle != null && toggle instanceof Checkable) {
            ((Checkable) toggle).setChecked(isChecked());
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Set before super.onCreateView so that call inflates this layout into the widget frame.
        setWidgetLayoutResource(R.layout.preference_widget_togglebutton);
        return super.onCreateView(parent);
    }
}
