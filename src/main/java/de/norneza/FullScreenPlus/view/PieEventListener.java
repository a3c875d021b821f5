/*
 * Callback interface through which a pie menu reports a lift on an item's view or a lift off every
 * item.
 */
package de.norneza.FullScreenPlus.view;

import android.view.View;

/**
 * Told by PieView when a touch lifts on an item (its view, whose tag is the item's data) or
 * elsewhere.
 */
public interface PieEventListener {
    public void onPieItemSelected(View item);
    public void onPieDismissed();
}
