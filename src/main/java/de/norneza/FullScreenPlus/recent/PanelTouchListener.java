/*
 * Hides the panel on a touch-down that reaches the panel view itself, and consumes every event it
 * receives so none passes through.
 */
package de.norneza.FullScreenPlus.recent;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
    final RecentPanelWindow panel;

    PanelTouchListener(RecentPanelWindow panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            panel.hide();
        }
        return true;
    }
}
