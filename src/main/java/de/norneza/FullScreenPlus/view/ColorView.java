/*
 * Paints a color swatch made of an optional grey-and-white checker pattern, the color filled over
 * it so a translucent color lets the pattern show through, and a grey two-pixel frame. The color
 * and the pattern flag come from setColor and setDrawPattern, or from styled XML attributes in the
 * two-argument constructor.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.norneza.FullScreenPlus.StyleableAttrs;

/**
 * View for displaying a color, with optional alpha channel, using the checker pattern
 * used in color choose dialogs.
 * 
 */
public class ColorView extends View {
    private int color;
    private Paint fillPaint;
    private Paint strokePaint;
    private int strokeColor = 0xFF808080;
    private Context context;

    private boolean drawPattern = true;

    public ColorView(Context context) {
        super(context);
        this.context = context;
        this.initPaints();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPaints();

        // Attributes left out of the XML fall back to an opaque default color and a visible
        // pattern, and the TypedArray is recycled in finally even if a getter throws.
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.ColorView, 0, 0);
        try {
            setColor(a.getColor(StyleableAttrs.ColorView_color, 0xFF33B5E5));
            setDrawPattern(a.getBoolean(StyleableAttrs.ColorView_showAlphaPattern, true));
        }
        finally {
            a.recycle();
        }
    }

    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);


        this.strokePaint = new Paint();
        this.strokePaint.setColor(strokeColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(2);
        this.strokePaint.setAntiAlias(false);
    }


    private void drawCheckerPattern(Canvas canvas) {
        boolean whiteRow = true;
        // Squares are a quarter of the view height, rounded up: a 30 pixel tall view gives
        // ceil(7.5) = 8, so four rows of 8 cover 32 pixels and the last row is clipped.
        int size = (int) Math.ceil(canvas.getHeight() / 4f);
        int startY = 0;
        int endY = startY + size;
        Paint p = new Paint();
        while (startY < canvas.getHeight()) {
            int startX = 0;
            int endX = startX + size;
            // Each row starts with the opposite color of the row above, which offsets the squares
            // into a checker.
            boolean white = whiteRow;
            while (startX < canvas.getWidth()) {
                if (white) {
                    p.setColor(0xFFFFFFFF);
                }
                else {
                    p.setColor(0xFF888888);
                }
                canvas.drawRect(startX, startY, endX, endY, p);
                endX = Math.max(endX + size, canvas.getWidth());
                startX += size;
                white = !white;
            }
            endY = Math.max(endY + size, canvas.getHeight());
            startY += size;
            whiteRow = !whiteRow;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The pattern goes first so the fill drawn next covers it, letting it show only as far as
        // the color's alpha allows.
        if (drawPattern == true) {
            drawCheckerPattern(canvas);
        }
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);
        // Inset by one pixel so the two-pixel stroke, centered on the rectangle edge, stays inside
        // the view.
        canvas.drawRect(1, 1, canvas.getWidth() - 1, canvas.getHeight() - 1, strokePaint);
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
    }

    public void setDrawPattern(boolean drawPattern) {
        this.drawPattern = drawPattern;
    }
}
