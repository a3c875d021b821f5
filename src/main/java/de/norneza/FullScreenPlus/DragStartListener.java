/*
 * On finger down, starts a platform drag of the touched view with an empty plain-text clip, a
 * ViewDragShadow, and the view itself as local state.
 */
package de.norneza.FullScreenPlus;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

public class DragStartListener implements View.OnTouchListener {
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    boolean status = false;

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      view.startDrag(ClipData.newPlainText("", ""), 
        new ViewDragShadow(view), // Create a drag shadow
        view, // the dragged view holds the data
        0);
      // Only ACTION_DOWN is consumed; every other action returns false.
      status = true;
    }
    return status;
  }
}
