/*
 * Owns one overlay window holding a NotificationContainerView, which is added hidden at
 * construction and later moved, shown or hidden. createView adds the view to the WindowManager
 * once; setPosition then updates that same window's layout params, and show repositions the window
 * before making the view visible. Touches on the view go to a PanelTouchListener, which hides the
 * panel again.
 */
package de.norneza.FullScreenPlus.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.norneza.FullScreenPlus.R;

public class NotificationPanel
{
    private Context context;
    private de.norneza.FullScreenPlus.view.NotificationContainerView view;
    private WindowManager.LayoutParams params;

    public NotificationPanel(Context context)
    {
        this.context = context;
        createView();
    }

    private void createView()
    {
        view = new de.norneza.FullScreenPlus.view.NotificationContainerView(context);
        view.setVisibility(View.GONE);
        view.setOnTouchListener(new PanelTouchListener(this));

        // TYPE_SYSTEM_ALERT windows need the SYSTEM_ALERT_WINDOW permission, otherwise the addView
        // call below fails.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int maxWidth = (int)context.getResources().getDimension(R.dimen.notification_panel_width);
        int displayWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The width is capped by the display. For example, a 400 px dimension on a 320 px wide
        // display gives 320.
        params.width = Math.min(maxWidth, displayWidth);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
    }

    public void dismiss()
    {
        view.hide();
    }

    public void setPosition(int gravity, int y)
    {
        // The x offset is always 20 px from the horizontal edge chosen by gravity, while y comes
        // from the caller.
        int margin = 20;
        params.gravity = gravity;
        params.y = y;
        params.x = margin;
        // The view is given the same gravity and y as the window params.
        view.setGravity(gravity, y);
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(view, params);
    }

    public void show(int gravity, int y)
    {
        setPosition(gravity, y);
        view.show();
    }

    public boolean isShowing()
    {
        return view.isOpen();
    }
}
