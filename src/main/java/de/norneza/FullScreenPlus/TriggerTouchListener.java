/*
 * Sorts touches on the trigger button into tap, hold and swipe and asks the trigger to dispatch
 * the matching item. A timer started on touch down with the trigger's long-press timeout schedules
 * the hold, and moving past the slop cancels it. Moving twice as far fires the swipe once per
 * gesture. Once a gesture is marked moved, every further event is also handed to the trigger's
 * touch listeners.
 */
package de.norneza.FullScreenPlus;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Iterator;
import java.util.Timer;

class TriggerTouchListener implements View.OnTouchListener { final PieTrigger trigger;

    Timer longPressTimer;
    /**
     * True once a swipe fired, the gesture was cancelled or the finger lifted; it blocks further
     * swipes and taps and turns on forwarding.
     */
    boolean moved;
    /**
     * True when the long-press timer was stopped during this gesture, which also blocks the tap on
     * lift.
     */
    boolean cancelled;
    public Handler handler;
    private float downX;
    private float downY;
    private int touchSlop;

    public TriggerTouchListener(final PieTrigger aTrigger) {
        trigger = aTrigger;

        moved = false;
        cancelled = false;

        handler = new LongPressHandler(this);
        // The scaled slop is tripled: with a scaled slop of 8 px the hold is cancelled past 24 px
        // and the swipe fires past 48 px.
        touchSlop = ViewConfiguration.get(trigger.context).getScaledTouchSlop() * 3;
    }

    private void cancelLongPress() {
        if(longPressTimer != null) {
            cancelled = true;
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        int movementDistance;
        float x = event.getX();
        float y = event.getY();

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                cancelled = false;
                downX = x;
                downY = y;
                // A timer still pending from an earlier gesture is kept rather than started again.
                if(longPressTimer == null) {
                    longPressTimer = new Timer();
                    longPressTimer.schedule(new LongPressTask(this), trigger.longPressTimeout);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture gives no tap or swipe, and its events go to the touch
                // listeners.
                moved = true;
                cancelLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = downX - x;
                float deltaY = downY - y;

                // Straight-line distance from the down point, truncated to int: deltas of 30 and
                // 40 give 50.
                movementDistance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                if(movementDistance > touchSlop && longPressTimer != null) {
                    cancelLongPress();
                }

                if(movementDistance > touchSlop * 2 && !moved) {
                    moved = true;
                    trigger.dispatchItem(trigger.swipeItem, 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift after the timer was cancelled, for example by moving past the slop, gives
                // no tap; cancelLongPress here stops the pending hold before the tap is sent.
                if(!moved && !cancelled) {
                    cancelLongPress();
                    trigger.dispatchItem(trigger.tapItem, 0);
                }
                // Marks the gesture ended so this final up event is forwarded too.
                moved = true;
                break;
        }

        if(moved) {
            Iterator iterator = trigger.touchListeners.iterator();
            while(iterator.hasNext()) {
                ((TouchEventListener) iterator.next()).onPieTouch(v, event);
            }

            // Both paths return false, so the view never claims the gesture.
            return false;
        }

        return false;
    }
}
