/*
 * Callbacks from an ExtraSpinnerPreference for value changes and for taps on its extra image.
 */
package de.norneza.FullScreenPlus.preference;

@SuppressWarnings("unused")
public interface ExtraSpinnerListener {
    void onValueChanged(ExtraSpinnerPreference preference, String value);

    void onExtraClicked(ExtraSpinnerPreference preference, String value);
}
