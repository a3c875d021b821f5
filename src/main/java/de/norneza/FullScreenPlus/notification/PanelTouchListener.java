/*
 * Touch listener for the panel's view. Any ACTION_DOWN hides the panel, and returning true
 * consumes every event that reaches this listener.
 */
package de.norneza.FullScreenPlus.notification;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener
{
    final NotificationPanel panel;

    PanelTouchListener(NotificationPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            panel.dismiss();
        return true;
    }
}
