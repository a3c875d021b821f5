/*
 * Stores one ARGB color as an int and lets the user pick it in a ColorPickerView shown in a
 * dialog, with three preset colors kept under their own keys. The constructor reads defaults from
 * styled attributes. onCreateDialogView builds the picker, and onBindDialogView loads the stored
 * presets and gives them and the current color to it. On a positive close the picker's presets are
 * saved, and the new color is persisted once the change listener accepts it. The row's widget
 * shows the current color in a ColorView.
 */
package de.norneza.FullScreenPlus.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.StyleableAttrs;
import de.norneza.FullScreenPlus.view.ColorPickerView;
import de.norneza.FullScreenPlus.view.ColorView;

@SuppressWarnings("unused")
public class ColorPickerPreference extends DialogPreference {
    private Context context;
    private ColorPickerView colorPicker;
    /**
     * Slots 0, 1 and 2 map to the keys keyPrefix + "preset1", "preset2" and "preset3"; the
     * attribute values are only defaults until stored ones are loaded.
     */
    private int[] presetColors = new int[3];
    /**
     * Current value, also used as the fallback when no persisted int exists.
     */
    private int color;
    /**
     * With the default prefix the preset keys become "ColorPicker_preset1" to
     * "ColorPicker_preset3".
     */
    private String keyPrefix;
    private String key;

    public ColorPickerPreference(Context context) {
        this(context, null);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWidgetLayoutResource(R.layout.preference_widget_colorpicker);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.ColorPickerPreference, 0, 0);
        try {
            // The preset defaults use alpha 0x55.
            presetColors[0] = a.getColor(StyleableAttrs.ColorPickerPreference_preset1Color, 0x55FF0000);
            presetColors[1] = a.getColor(StyleableAttrs.ColorPickerPreference_preset2Color, 0x5500FF00);
            presetColors[2] = a.getColor(StyleableAttrs.ColorPickerPreference_preset3Color, 0x550000FF);
            color = a.getColor(StyleableAttrs.ColorPickerPreference_defaultColor, 0xFF0000FF);
            setKeyPrefix(a.getString(StyleableAttrs.ColorPickerPreference_presetColorKey));
            if (keyPrefix == null)
                keyPrefix = "ColorPicker_";
            key = getKey();
        } finally {
            a.recycle();
        }
    }

    /**
     * Each slot keeps its current value when its key is absent, so attribute defaults survive
     * until presets are first saved.
     */
    protected void loadPresetColors() {
        presetColors[0] = getSharedPreferences().getInt(keyPrefix + "preset1", presetColors[0]);
        presetColors[1] = getSharedPreferences().getInt(keyPrefix + "preset2", presetColors[1]);
        presetColors[2] = getSharedPreferences().getInt(keyPrefix + "preset3", presetColors[2]);
    }

    public void setColor(int color) {
        setColor(color, true);
    }

    /**
     * Equal colors do nothing; a new color is always persisted, but the row is only redrawn when
     * callChangeListener is true.
     */
    protected void setColor(int color, boolean callChangeListener) {
        if (this.color != color) {
            this.color = color;
            persistInt(color);
            if (callChangeListener) {
                notifyChanged();
            }
        }
    }

    /**
     * A null key resets to "ColorPicker_"; a non-null key must be a String instance, as the cast
     * throws for other CharSequence types.
     */
    public void setKeyPrefix(CharSequence key) {
        keyPrefix = key != null ? (String) key : "ColorPicker_";
    }

    /**
     * Skipped when there are no SharedPreferences; colors needs at least three entries, and apply
     * writes in the background.
     */
    protected void savePresetColors(int[] colors) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit()
                    .putInt(keyPrefix + "preset1", colors[0])
                    .putInt(keyPrefix + "preset2", colors[1])
                    .putInt(keyPrefix + "preset3", colors[2])
                    .apply();
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Presets are reloaded on every bind so the dialog shows those saved last; previous and
        // current are both the stored color, so the picker opens unchanged.
        loadPresetColors();
        colorPicker.setPresetColors(presetColors);
        colorPicker.setPreviousColor(color);
        colorPicker.setCurrentColor(color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ColorView colorView = (ColorView) view.findViewById(R.id.colorView);
        colorView.setColor(color);
    }

    @Override
    protected View onCreateDialogView() {
        // onBindDialogView and onDialogClosed use this field, so they depend on this method having
        // run first.
        colorPicker = new ColorPickerView(context);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(3, 3, 3, 3);
        layout.setGravity(Gravity.CENTER);
        layout.addView(colorPicker);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int newColor = colorPicker.getColor();
            // Presets are saved on any positive close, even if the listener then rejects the
            // color.
            presetColors = colorPicker.getPresetColors();
            savePresetColors(presetColors);
            // The color is stored only when the change listener returns true.
            if (callChangeListener(newColor)) {
                setColor(newColor);
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current color; otherwise defaultValue must be a non-null
        // Integer, since unboxing null throws.
        setColor(restoreValue ? getPersistedInt(color) : (Integer) defaultValue);
        loadPresetColors();
    }
}
