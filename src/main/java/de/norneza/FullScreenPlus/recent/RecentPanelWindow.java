package de.norneza.FullScreenPlus.recent;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import de.norneza.FullScreenPlus.R;

/**
 * Hosts the recent apps panel in an overlay window.
 */
public class RecentPanelWindow {

    private Context context;
    private RecentAppsContainerView panelView;
    private WindowManager.LayoutParams layoutParams;

    /**
     * The window is added at construction but stays GONE until show().
     */
    public RecentPanelWindow(Context context) {
        this.context = context;
        addPanel();
    }

    /**
     * Positions the container up or down from the edges
     *
     * @param gravity a bit mask representing the gravity
     */
    private void updatePosition(int gravity, int padding) {
        // The padding goes on the stacking edge. With BOTTOM gravity and 48, the list gets 48 px
        // below it; otherwise it gets 48 px above.
        layoutParams.gravity = gravity;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(panelView, layoutParams);
        panelView.applyGravity(gravity, padding);

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
            panelView.setPadding(0, 0, 0, padding);
        else panelView.setPadding(0, padding, 0, 0);
    }

    private void addPanel() {

        panelView = (RecentAppsContainerView) View.inflate(context, R.layout.recent_apps_container, null);
        panelView.setVisibility(View.GONE);

        panelView.setOnTouchListener(new PanelTouchListener(this));

        // TYPE_SYSTEM_ALERT draws over other apps and needs the system-alert-window permission.
        layoutParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.NO_GRAVITY;
        // The window width comes from the dimension resource, independent of the padding passed to
        // show().
        layoutParams.width = (int) context.getResources().getDimension(R.dimen.recent_panel_width);
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(panelView, layoutParams);
    }

    public void hide() {
        panelView.setPanelVisible(false);
    }

    /**
     * Positioning must come first: applyGravity sets the stacking that the reload in
     * setPanelVisible uses.
     */
    public void show(int gravity, int padding) {
        updatePosition(gravity, padding);
        panelView.setPanelVisible(true);
    }

    public boolean isShowing() {
        return panelView.isPanelVisible();
    }
}
