/*
 * Callback that receives the ActionItem chosen from the pie menu.
 */
package de.norneza.FullScreenPlus;

public interface PieActionListener {
    public void onActionSelected(ActionItem item);
}
