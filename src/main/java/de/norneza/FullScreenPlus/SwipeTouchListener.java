package de.norneza.FullScreenPlus;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects left and right swipe and long click events.
 * 
 * Implements a check mechanism for swipe events. Swipe is only detected beyond 
 * a defined distance and must be more horizontal than vertical movement.
 * Clicks are passed to the callback implementation.
 * 
 * Optionally fades out a swiped view for removal.
 *
 */
public class SwipeTouchListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
  /**
   * Swipe state for the current gesture. It is reset on ACTION_DOWN.
   */
  private boolean moved = false;
  private boolean swiping = false;
  private boolean canDismiss = false;
  private int checkDistance, removeDistance;
  
  private float downX, downY;
  private View touchedView;

  private Context context;
  private ViewTouchListener callback;
  
  /**
   * Both thresholds are read in pixels from dimension resources.
   */
  public SwipeTouchListener(Context context, ViewTouchListener callback) {
    this.context = context;
    this.callback = callback;
    checkDistance = (int)this.context.getResources().getDimension(R.dimen.swipe_check_distance);
    removeDistance = (int)this.context.getResources().getDimension(R.dimen.swipe_remove_distance);
  }
  
  /**
   * Call the "onItemClick()" method in the callback.
   */
  public void onClick(View view) {
    if(callback != null) {
      callback.onItemClick(view);
    } 
  }
  
  /**
   * Call the "onItemLongClick()" method in the callback.
   */
  @Override
  public boolean onLongClick(View view) {
    boolean hasCallback = false;
    if(callback != null) {
      callback.onItemLongClick(view);
      hasCallback = true;
     }
    
    return hasCallback;
  }

  public boolean onTouch(View view, MotionEvent event) {
    // Raw coordinates keep the distances stable while the view itself moves.
    float currentX = event.getRawX();
    float currentY = event.getRawY();
    // These differences are computed before the switch. On ACTION_DOWN they refer to the previous
    // gesture and are not used.
    float diffX = (currentX - downX);
    float diffY = (currentY - downY);
    float absX = Math.abs(diffX);
    float absY = Math.abs(diffY);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        downX = currentX;
        downY = currentY;
        moved = false;
        swiping = false;
        touchedView = view;
        // Without a callback the view can never be dismissed, only slid.
        canDismiss = callback != null ? callback.isDismissable(touchedView) : false;
        
        break;
      }
      
      case MotionEvent.ACTION_MOVE: {
        if (!moved) {
          // The direction is decided once, after the first move beyond checkDistance. A mostly
          // vertical move marks moved without swiping, and the gesture is then ignored here.
          if(absX > checkDistance || absY > checkDistance) {
            if (absX > absY) {
              // more horizontal movement, now swiping, no click event
              swiping = true;
              
              // no parent container should slide or take the touch event
              touchedView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            // decide only once
            moved = true;
          }
        } else if(swiping) {
          // finger is only pressed while swiping
          touchedView.setPressed(false);
  
          if(canDismiss) {
            // slide and fade the horizontal swiped view
            float opacity = 1 - absX / removeDistance / 2;        
            opacity = opacity < 0 ? 0 : opacity;
            touchedView.setTranslationX(diffX);
            touchedView.setAlpha(opacity);
          } else {
            // only slide the whole view
            touchedView.setTranslationX(diffX / 4);
          }
        }
    
        break;
      }
      
      case MotionEvent.ACTION_UP: {
        // finger is released, no more pressing
        touchedView.setPressed(false);
        touchedView.getParent().requestDisallowInterceptTouchEvent(false);

        // Removal needs a dismissable view dragged past removeDistance in either direction.
        // Anything short of that snaps back.
        if(absX > removeDistance && canDismiss) {
          // call the callback to handle this visible view removal  
          if(callback != null) {
            callback.onDismiss(touchedView);
          }
        } else {
          // undo horizontal movement and fading
          touchedView.setTranslationX(0);
          touchedView.setAlpha(1);
        }
        
        break;
      }
      
      case MotionEvent.ACTION_CANCEL: {
        // event not handled, undo horizontal movement and fading
        touchedView.setTranslationX(0);
        touchedView.setAlpha(1);
        // Returning false leaves the event unhandled after the view is restored.
        touchedView.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
      }

      default:
        // Other actions are left to the default handling.
        return false;
    }
    
    // return false to handle a click event, if not in swipe mode
    return swiping;
  }
}
