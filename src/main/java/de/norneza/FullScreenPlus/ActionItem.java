/*
 * Holds one action as the pie editor and the trigger code pass it around: a text type with its
 * icon and label, an optional extra string, and trigger data filled in later by setTriggerInfo.
 * The constructor sets only the first three fields; the extra and trigger values are added
 * afterwards by whoever fires or saves the action.
 */
package de.norneza.FullScreenPlus;

/**
 * One action: its value (the action type as text, e.g. "3" or "100"), icon and label, an optional
 * extra (for type 100 the flattened "package/class" to launch) and the trigger that fired it.
 */
public class ActionItem {
    private String value;
    private int iconResId;
    private String label;
    private String extra;
    /**
     * These four stay 0 until setTriggerInfo is called.
     */
    private int button;
    private int pressType;
    private int gravity;
    private int size;

    public ActionItem(String value, int iconResId, String label) {
        this.value = value;
        this.iconResId = iconResId;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        // Parses the text type on every call, so "100" gives 100; a value that is not a whole
        // number throws NumberFormatException.
        return Integer.parseInt(value);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public String getComponentString() {
        // Returns the same field as getExtra; PieSettingActivity reads it for type 100 when it
        // saves the pie.
        return extra;
    }

    /**
     * button is 1 or 2 (-1 from the pie), pressType 0 tap, 1 hold, 2 swipe, gravity the corner and
     * size the button size in pixels.
     */
    public void setTriggerInfo(int button, int pressType, int gravity, int size) {
        this.button = button;
        this.pressType = pressType;
        this.gravity = gravity;
        this.size = size;
    }

    public int getButton() {
        return button;
    }

    public int getPressType() {
        return pressType;
    }

    public int getGravity() {
        return gravity;
    }

    public int getSize() {
        return size;
    }
}
