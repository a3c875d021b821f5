/*
 * Draws a quarter-ring pie menu in one corner of the view and turns touches into picks for a
 * PieEventListener. Items come in through createItem, addItem or addIconItem. Every change of
 * items, gravity, scale or size runs layoutItems, which stores each item's slice path, angles and
 * icon centre on its PieMenuItem. onDraw paints only those stored slices. onTouchEvent maps the
 * raw touch through toPieCoordinates and getItemAt, highlights the item with select, and reports
 * the item or a dismissal when the finger lifts. The geometry depends on the view size, so slices
 * only line up once onSizeChanged has run layoutItems.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.norneza.FullScreenPlus.ActionItem;
import de.norneza.FullScreenPlus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Quarter-circle pie menu at the corner given by setGravity. Each item is a slice of the ring
 * with its icon; the item views are ImageViews that carry the icon and, as tag, the item's data.
 * Slices and icons are drawn here, so the item views are never children of this layout.
 */
public class PieView extends FrameLayout {
    /** Ring radii in dp at scale 100. */
    private static final int INNER_RADIUS = 70;
    /**
     * With INNER_RADIUS this gives a ring 100 dp wide at scale 100.
     */
    private static final int OUTER_RADIUS = 170;

    /**
     * Raw list of PieMenuItem. getItems hands out this same list, and the casts in the loops rely
     * on it holding nothing else.
     */
    private List items = new ArrayList();
    private PieEventListener listener;
    private int gravity = Gravity.BOTTOM | Gravity.LEFT;
    private float scale = 1;
    /**
     * The centre is the chosen corner in view pixels, and the radii are pixels after density and
     * scale. Only layoutItems writes these four.
     */
    private float centerX, centerY, innerRadius, outerRadius;
    private int colorNormal, colorSelected, colorOutline;
    private boolean greyIcons;
    private ColorMatrixColorFilter greyFilter;
    private Paint paint;
    /**
     * Set by a press or move on the pie. A lift without either, as the lift of the tap that opened
     * the pie, leaves the pie open.
     */
    private boolean tracking;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default. The slices and icons are not child views, so
        // without this nothing would appear.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Outline width of 2 dp, which is 4 px at density 2.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 turns every colour to grey. onDraw applies this filter while greyIcons is
        // set.
        grey.setSaturation(0);
        greyFilter = new ColorMatrixColorFilter(grey);
        setColors(getResources().getColor(R.color.pie_item_normal),
                  getResources().getColor(R.color.pie_item_selected),
                  getResources().getColor(R.color.pie_item_outline));
    }

    /**
     * The item gets its own copy of the drawable, so a list row that shows the same drawable is
     * not disturbed by the pie's bounds and filter.
     */
    public PieMenuItem createItem(Drawable drawable, Object tag) {
        ImageView view = new ImageView(getContext());
        // A null drawable, or one without a constant state, is used as given and so stays shared
        // with its other users.
        if (drawable != null && drawable.getConstantState() != null) {
            drawable = drawable.getConstantState().newDrawable(getResources()).mutate();
        }
        view.setImageDrawable(drawable);
        view.setTag(tag);
        return new PieMenuItem(view);
    }

    public void addItem(int drawableId, ActionItem action) {
        addIconItem(getResources().getDrawable(drawableId), action);
    }

    public void addIconItem(Drawable icon, ActionItem action) {
        items.add(createItem(icon, action));
        // Each add re-lays out every item, so the slices shrink. Three items get 30 degrees each,
        // and a fourth makes the sweeps 22, 23, 22 and 23.
        layoutItems();
    }

    public void clearItems() {
        // With no items there is nothing to lay out, so a redraw is enough.
        items.clear();
        invalidate();
    }

    public List getItems() {
        // This is the live list, so a caller that changes it must call layoutItems before the
        // change shows.
        return items;
    }

    /**
     * Splits the quarter ring at the corner into equal slices in list order and stores each
     * item's slice and icon centre.
     */
    public void layoutItems() {
        float density = getResources().getDisplayMetrics().density;
        // Example at density 2 and scale 1: an inner radius of 140 px and an outer radius of 340
        // px.
        innerRadius = INNER_RADIUS * density * scale;
        outerRadius = OUTER_RADIUS * density * scale;
        // Any horizontal gravity other than RIGHT counts as left, and any vertical gravity other
        // than BOTTOM counts as top.
        boolean right = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        boolean bottom = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        // Before the first layout the width and height are 0, so a right or bottom pie sits at 0
        // until onSizeChanged runs this again.
        centerX = right ? getWidth() : 0;
        centerY = bottom ? getHeight() : 0;
        // Canvas angles run clockwise from the right: the quarter of a top left pie is 0 to 90.
        int first = bottom ? (right ? 180 : 270) : (right ? 90 : 0);
        RectF outer = new RectF(centerX - outerRadius, centerY - outerRadius,
                                centerX + outerRadius, centerY + outerRadius);
        RectF inner = new RectF(centerX - innerRadius, centerY - innerRadius,
                                centerX + innerRadius, centerY + innerRadius);
        float iconRadius = (innerRadius + outerRadius) / 2;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            // Integer math. Each start uses the same formula as the previous end, so the slices
            // tile the 90 degrees with no gap. With 7 items the boundaries are 0, 12, 25, 38, 51,
            // 64, 77 and 90.
            int start = first + 90 * i / count;
            int sweep = first + 90 * (i + 1) / count - start;
            Path path = new Path();
            // The outer edge runs clockwise and the inner edge runs back the other way. The
            // joining line and close form the two straight sides of the sector.
            path.arcTo(outer, start, sweep);
            path.arcTo(inner, start + sweep, -sweep);
            path.close();
            // The icon sits at the middle angle and the mean radius, which is 240 px in the
            // density 2 example.
            double mid = Math.toRadians(start + sweep / 2f);
            ((PieMenuItem) items.get(i)).setGeometry(centerX + iconRadius * (float) Math.cos(mid),
                    centerY + iconRadius * (float) Math.sin(mid), start, sweep, path);
        }
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        layoutItems();
    }

    public void setColors(int normal, int selected, int outline) {
        colorNormal = normal;
        colorSelected = selected;
        colorOutline = outline;
        invalidate();
    }

    public void setDrawGreyIcons(boolean grey) {
        greyIcons = grey;
        invalidate();
    }

    /**
     * @param percent the pie size, 100 for the normal size
     */
    public void setScale(int percent) {
        scale = percent / 100f;
        layoutItems();
    }

    public void setOnPieEventListener(PieEventListener listener) {
        this.listener = listener;
    }

    /** Maps a point of this view to the pie's centre. */
    public PointF toPieCoordinates(float x, float y) {
        // Example: a bottom-left pie in a view 500 px high maps the point (100, 300) to (100,
        // -200).
        return new PointF(x - centerX, y - centerY);
    }

    public boolean isInsidePie(PointF pos) {
        double radius = Math.hypot(pos.x, pos.y);
        // Both bounds are inclusive. Points in the hole at the corner or beyond the outer edge
        // belong to no item.
        return radius >= innerRadius && radius <= outerRadius;
    }

    public PieMenuItem getItemAt(PointF pos) {
        if (!isInsidePie(pos)) {
            return null;
        }
        // atan2 yields -180 to 180 degrees. The modulo pair turns the offset from each slice's
        // start into 0 to 360. Example: (100, -200) gives -63.4, which is 26.6 past a start of
        // 270, so it falls in the first of three 30-degree slices.
        double angle = Math.toDegrees(Math.atan2(pos.y, pos.x));
        for (PieMenuItem item : (List<PieMenuItem>) items) {
            // Because of the <=, an angle on a shared boundary goes to the earlier item in list
            // order.
            if (((angle - item.getStartAngle()) % 360 + 360) % 360 <= item.getSweepAngle()) {
                return item;
            }
        }
        return null;
    }

    private void select(PieMenuItem selected) {
        for (PieMenuItem item : (List<PieMenuItem>) items) {
            // Passing null clears every highlight.
            item.setSelected(item == selected);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre and radii depend on the size, so they are recomputed here.
        layoutItems();
    }

    /**
     * Touches forwarded from a trigger button come in the button's coordinates, so the raw screen
     * position is used.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        // The view's screen position is subtracted from the raw touch position to get view
        // coordinates that hold wherever the event was first delivered.
        getLocationOnScreen(location);
        PieMenuItem item = getItemAt(toPieCoordinates(event.getRawX() - location[0],
                                                      event.getRawY() - location[1]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A press or move highlights the slice under the finger. Off the ring the item is
                // null, so the highlight is cleared.
                tracking = true;
                select(item);
                break;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    break;
                }
                tracking = false;
                // The highlight is cleared before the listener runs, so it does not stay lit if
                // the pie is reused.
                select(null);
                if (listener != null) {
                    if (item != null) {
                        listener.onPieItemSelected(item.getView());
                    }
                    else {
                        // A lift off every slice, including in the hole or outside the ring,
                        // counts as a dismissal.
                        listener.onPieDismissed();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the pie without telling the listener anything.
                tracking = false;
                select(null);
                break;
        }
        // The view always consumes the event, so it keeps receiving the later events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is a square 45% as wide as the ring. A 200 px ring gives a 90 px side, which is
        // a half of 45.
        float half = (outerRadius - innerRadius) * 0.45f / 2;
        for (PieMenuItem item : (List<PieMenuItem>) items) {
            // An item added since the last layoutItems has no slice yet.
            if (item.getPath() == null) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            // One paint serves both passes, so the style and colour are set again before the fill
            // and before the outline.
            paint.setColor(item.isSelected() ? colorSelected : colorNormal);
            canvas.drawPath(item.getPath(), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colorOutline);
            canvas.drawPath(item.getPath(), paint);
            Drawable icon = ((ImageView) item.getView()).getDrawable();
            if (icon != null) {
                // The filter is set on every draw, so turning greyIcons off clears it. It only
                // touches the item's own drawable copy.
                icon.setColorFilter(greyIcons ? greyFilter : null);
                icon.setBounds((int) (item.getX() - half), (int) (item.getY() - half),
                               (int) (item.getX() + half), (int) (item.getY() + half));
                icon.draw(canvas);
            }
        }
    }
}
