package de.norneza.FullScreenPlus;

import android.view.View;

/**
 * Callback of SwipeTouchListener. onPressStart tells whether the touched view may be swiped away,
 * onPressEnd reports a finished swipe, onDragStart a click and onDragEnd a long click.
 */
public interface ViewTouchListener {
    public boolean onPressStart(View view);

    public void onPressEnd(View view);

    public void onDragStart(View view);

    public void onDragEnd(View view);
}
