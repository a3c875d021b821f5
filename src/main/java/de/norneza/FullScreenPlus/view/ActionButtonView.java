package de.norneza.FullScreenPlus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import de.norneza.FullScreenPlus.ActionItem;
import de.norneza.FullScreenPlus.R;

/**
 * Custom view representing the main activation button of application.
 * 
 * The rotation of the button background and icon is derived from the
 * gravity given in setActions(). Supported gravities are the four
 * corners (TOP/BOTTOM combined with LEFT/RIGHT).
 */
public class ActionButtonView extends View {
    Context context;
    private Paint paint;
    private RectF bounds;
    private Path circlePath;
    private int normalColor;
    private int pressedColor;
    private ValueAnimator colorAnimator;
    int currentColor;
    private ActionItem secondAction;
    private ActionItem mainAction;
    private ActionItem thirdAction;
    private Resources resources;
    private int rotation;
    private int gravity;

    /**
     * Instantiates a new action button view.
     *
     * @param context the context
     */
    public ActionButtonView(Context context) {
        super(context);
        this.context = context;
        resources = this.context.getResources();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.bounds = new RectF();
        this.circlePath = new Path();

        // At this point both colors are still 0. loadColors below replaces the animator's values
        // with the real colors.
        colorAnimator = ValueAnimator.ofObject(
                            new ArgbEvaluator(this), normalColor, pressedColor);

        colorAnimator.addUpdateListener(new ColorUpdateListener(this));

        // This must follow the animator's creation, because loadColors calls setObjectValues on
        // it.
        loadColors();
    }

    /**
     * Loads the user-defined colors for the button. 
     * Default values are used when not configured, yet.
     */
    private void loadColors() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.normalColor = preferences.getInt("pref_btn_color_normal", 
                                              resources.getColor(R.color.touch_area_normal));
        this.pressedColor = preferences.getInt("pref_btn_color_pressed", 
                                              resources.getColor(R.color.touch_area_pressed));

        // Any earlier pressed or faded color is dropped, and the button restarts at the normal
        // color.
        this.currentColor = this.normalColor;
        colorAnimator.setObjectValues(this.normalColor, this.pressedColor);
    }

    /**
     * Assigns actions to the given button, and automatically assigns the
     * rotation of the button according the given gravity value.
     *
     * @param mainAction the main action assigned to the button
     * @param secondAction the second action
     * @param thirdAction the third action
     * @param gravity the gravity of the view, that determines icon-rotation
     */
    public void setActions(ActionItem mainAction, ActionItem secondAction, 
                           ActionItem thirdAction, int gravity) {
        this.mainAction = mainAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.gravity = gravity;

        // The rotation turns the top-left quarter circle toward the given corner: top-right is 90,
        // bottom-right 180 and bottom-left 270. Any other gravity keeps the previous rotation.
        switch (gravity) {
            case Gravity.TOP | Gravity.LEFT:
                this.rotation = 0;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                this.rotation = 90;
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                this.rotation = 270;
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                this.rotation = 180;
                break;
        }
        
        // Colors are reloaded on every assignment, so changed preferences take effect here.
        loadColors();
        this.invalidate();
    }

    /**
     * Draws the rotated circle background, the main action icon
     * and, if further actions are assigned, an indicator icon.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The color's alpha is applied once to the whole layer, and the paint below is opaque.
        // This way the circle and icons fade together without applying alpha twice. For example,
        // 0x80FF0000 gives a layer alpha of 128.
        final int alpha = (this.currentColor >> 24) & 255;
        
        canvas.saveLayerAlpha(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), 
                              alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        this.paint.setColor(this.currentColor | 0xFF000000);

        final boolean flippedVertical = (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) 
                                        == Gravity.TOP;
        final boolean flippedHorizontal = (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) 
                                          == Gravity.LEFT;

        // Width is also used as height, so the view is expected to be square.
        final int viewSize = this.getWidth();

        // draw the circle background
        canvas.save();
        canvas.rotate(this.rotation, viewSize / 2, viewSize / 2);

        // Off the left or top edge, the circle shifts 1 px toward that corner.
        canvas.translate(flippedHorizontal ? 0 : -1, flippedVertical ? 0 : -1);
        canvas.drawPath(this.circlePath, paint);
        canvas.restore();

        // draw the main action icon
        canvas.save();

        // The icon takes 80% of the view and is pushed into the button's corner. For example, a
        // view of 100 gives an 80 px icon at offset 0 or 20.
        final float iconDimen = viewSize * 0.8f;

        final float iconLeft = flippedHorizontal ? 0 : viewSize - iconDimen;
        final float iconTop = flippedVertical  ? 0 : viewSize - iconDimen;

        // the icon of action type 7 is drawn rotated by another 180 degrees,
        // so its translation is adapted to the rotated canvas
        if (this.mainAction.getType() == 7) {
            canvas.rotate(this.rotation + 180, 
                          canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.translate(viewSize - iconDimen - (viewSize / 15),
                             viewSize - iconDimen - (viewSize / 15));
        }
        else {
            canvas.translate(iconLeft, iconTop);
        }

        Drawable drawable = resources.getDrawable(this.mainAction.getIconResId());
        drawable.setBounds(0, 0, (int) (iconDimen), (int) (iconDimen));
        drawable.draw(canvas);
        canvas.restore();

        // draw additional action icon that makes the user
        // aware that more actions are available.
        if ((secondAction.getType() != 0) || 
            (thirdAction.getType() != 0)) {
            canvas.save();

            drawable = resources.getDrawable(R.drawable.ic_btn_more);
            // For example, a view of 100 gives an indicator 80 wide and 26 high. It is drawn at y
            // 72 on a bottom corner and at y 0 on a top corner.
            final float upperOffs = viewSize * 0.72f;

            canvas.translate(iconLeft, flippedVertical == true ? 0 : upperOffs);
            drawable.setBounds(0, 0, (int) iconDimen, (int) iconDimen / 3);
            drawable.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * Recalculates boundaries for the circle that forms
     * the main button background.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The oval is centered on the view's top-left corner with radius w - 1, so only a quarter
        // falls inside the view. For example, w = 100 spans -99 to 99.
        this.bounds.set(w - 1, w - 1, -w + 1, -w + 1);

        this.circlePath.reset();
        this.circlePath.addOval(this.bounds, Path.Direction.CW);
    }

    /**
     * Animates the button background to the pressed color
     * when the user touches the button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        switch (me.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Fading in to the pressed color takes 50 ms.
            this.colorAnimator.setDuration(50);
            this.colorAnimator.setStartDelay(0);
            this.colorAnimator.start();
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Ending first jumps to the pressed color, so the reverse always starts from it. The
            // reverse then fades back over 400 ms after a 200 ms pause.
            this.colorAnimator.end();

            this.colorAnimator.setDuration(400);
            this.colorAnimator.setStartDelay(200);
            this.colorAnimator.reverse();
            break;
        }

        return false;
    }
}
