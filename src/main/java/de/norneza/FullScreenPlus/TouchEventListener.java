/*
 * Receives raw touch events forwarded from the trigger button.
 */
package de.norneza.FullScreenPlus;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEventListener {
    public void onPieTouch(View view, MotionEvent event);
}
