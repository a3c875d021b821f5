/*
 * Receives the ActionItem picked by a tap, hold or swipe on the trigger.
 */
package de.norneza.FullScreenPlus;

public interface TriggerActionListener {
    public void onActionSelected(ActionItem item);
}
