/*
 * Interface through which a two-entry selection view reports its choice as an option number.
 */
package de.norneza.FullScreenPlus.view;

/**
 * Hears which option of a TextSelectView was picked: 1 for the first entry, 2 for the second.
 */
public interface OptionSelectListener
{
    void onOptionSelected(int optionId);
}
