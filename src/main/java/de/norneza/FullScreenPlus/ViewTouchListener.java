/*
 * Contract between SwipeTouchListener and its user: one query decides, per view, whether swiping
 * is allowed, and the other three report what the finished gesture turned into.
 */
package de.norneza.FullScreenPlus;

import android.view.View;

/**
 * Callback of SwipeTouchListener. isDismissable tells whether the touched view may be swiped away,
 * onDismiss reports a finished swipe, onItemClick a click and onItemLongClick a long click.
 */
public interface ViewTouchListener {
    public boolean isDismissable(View view);

    public void onDismiss(View view);

    public void onItemClick(View view);

    public void onItemLongClick(View view);
}
