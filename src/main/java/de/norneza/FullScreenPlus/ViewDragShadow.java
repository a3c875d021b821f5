/*
 * Draws a drag shadow twice the view's size: a translucent black rounded rectangle filling the
 * canvas, with the view drawn over it at double scale. The shadow is held at its centre.
 */
package de.norneza.FullScreenPlus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 *
 * Custom DragShadowBuilder.
 * 
 * A drag shadow with rounded corners using View.startDrag() 
 * and DragShadowBuilder.
 * 
 * A drag shadow scaled x2.
 * 
 */
public class ViewDragShadow extends View.DragShadowBuilder {
  /**
   * A weak reference, so the builder does not keep the view alive. Once the view is collected,
   * nothing is drawn and the metrics are left as given.
   */
  private final WeakReference viewRef;
  private Paint paint;
  private RectF rect;

  public ViewDragShadow(View view) {
    super(view);
    viewRef = new WeakReference(view);
    paint = new Paint();
    paint.setColor(0x88000000);
    paint.setAntiAlias(true);
    rect = new RectF();
  }

  @Override
  public void onDrawShadow(Canvas canvas) {
    View view = (View) viewRef.get();
    if (view != null) {
      rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
      canvas.drawRoundRect(rect, 10, 10, paint);

      // drag shadow scaled x2
      canvas.save();
      // save and restore keep this scale from affecting later drawing on the canvas.
      canvas.scale(2, 2);
      view.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
    View view = (View) viewRef.get();
    if (view != null) {
      outShadowSize.set(view.getWidth() * 2, view.getHeight() * 2);
      // Example: a 100 by 40 view gives a 200 by 80 shadow held at point 100, 40.
      outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
    }
  }
}
