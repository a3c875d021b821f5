/*
 * Places a small touchable button in an overlay window and turns taps, holds and swipes on it into
 * actions for a listener. configure sets the three action items, the size in dp, the gravity and
 * the long-press timeout. The attached TriggerTouchListener reads those items and the timeout from
 * this object and calls dispatchItem with a press type. Registered touch listeners receive the raw
 * events once a gesture is marked moved.
 */
package de.norneza.FullScreenPlus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class PieTrigger {
    private int visibility;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    Context context;
    /**
     * Milliseconds a press must last to count as a hold; read in configure and 0 until then.
     */
    int longPressTimeout;
    private int button;
    private int size;
    private int gravity;
    ActionItem tapItem;
    ActionItem holdItem;
    ActionItem swipeItem;
    /**
     * Holds TouchEventListener objects; each gets every event of a gesture once it is marked
     * moved.
     */
    List touchListeners;
    private de.norneza.FullScreenPlus.view.ActionButtonView view;
    private TriggerActionListener actionListener;

    public PieTrigger(Context aContext) {
        context = aContext;
        touchListeners = new ArrayList();

        view = new de.norneza.FullScreenPlus.view.ActionButtonView(context);
        view.setOnTouchListener(new TriggerTouchListener(PieTrigger.this));

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // One pixel square until configure sets the real size.
        layoutParams.height = 1;
        layoutParams.width = 1;
        layoutParams.gravity = Gravity.BOTTOM;

        view.setVisibility(View.GONE);

        windowManager.addView(view, layoutParams);

    }

    /**
     * Items of type 0 are ignored. The press type is 0 for a tap, 1 for a hold and 2 for a swipe,
     * and size is in pixels.
     */
    final void dispatchItem(ActionItem item, int pressType) {
        if(actionListener != null && item.getType() != 0) {
            // The trigger info is written onto the item just before the callback, so the listener
            // reads this press's button, press type, gravity and size.
            item.setTriggerInfo(button, pressType, gravity, size);
            actionListener.onActionSelected(item);
        }
    }

    public void show() {
        visibility = View.VISIBLE;
        view.setVisibility(visibility);
    }

    public void setButton(int aButton) {
        button = aButton;
    }

    public void configure(final ActionItem aTapItem, final ActionItem aHoldItem,
                          final ActionItem aSwipeItem, final int aSize, final int aGravity) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored timeout overrides the system long-press delay; it is read on each configure, so
        // later changes apply from the next call.
        longPressTimeout = preferences.getInt("pref_btn_long_timeout", ViewConfiguration.getLongPressTimeout());


        tapItem = aTapItem;
        holdItem = aHoldItem;
        swipeItem = aSwipeItem;

        // Screen density, used to turn the size from dp into pixels.
        float scale = context.getResources().getDisplayMetrics().density;

        // Converts dp to pixels with rounding: 45 dp at density 1.5 gives (int)(67.5 + 0.5) = 68;
        // the square window and the size reported with actions share this value.
        layoutParams.height = layoutParams.width = size = (int) (aSize * scale + 0.5f);
        // Gravity positions the window and is also reported with each action.
        layoutParams.gravity = gravity = aGravity;
        windowManager.updateViewLayout(view, layoutParams);

        view.setActions(aTapItem, aHoldItem, swipeItem, gravity);
    }

    public void setActionListener(TriggerActionListener aActionListener) {
        actionListener = aActionListener;
    }

    public void addTouchListener(TouchEventListener aListener) {
        touchListeners.add(aListener);
    }

    public void hide() {
        visibility = View.GONE;
        view.setVisibility(visibility);
    }
}
