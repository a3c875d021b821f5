package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * ColorPickerView
 */
public class ColorPickerView extends View {

	/**
	 * listener to be notified when color was picked.
	 */
	private ColorPickerListener listener;

	/**
	 * the view height in cells.
	 */
	private static int cellHeight = 15;

	/**
	 * the view width in cells.
	 */
	private static int cellWidth = 30;

	/**
	 * density of view.
	 */
	private float density;

	/**
	 * The previous color.
	 */
	private int previousColor;

	/**
	 * the preset colors.
	 */
	private int[] presetColors;

	/**
	 * array holding rainbow colors.
	 */
	private int[] rainbowColors;

	/**
	 * the swatch paint.
	 */
	private Paint swatchPaint;

	/**
	 * the hue paint.
	 */
	private Paint huePaint;

	/**
	 * the value paint.
	 */
	private Paint valuePaint;

	/**
	 * the alpha paint.
	 */
	private Paint alphaPaint;

	/**
	 * the indicator paint.
	 */
	private Paint indicatorPaint;

	/**
	 * the border paint.
	 */
	private Paint borderPaint;

	/**
	 * the touch target.
	 */
	private int touchTarget = -1;

	/**
	 * the text paint.
	 */
	private Paint textPaint;

	/**
	 * ColorPicker height in pixels.
	 */
	private static int viewHeight;

	/**
	 * ColorPicker width in pixels.
	 */
	private static int viewWidth;

	/**
	 * cell scale.
	 */
	private static int scale = 20;

	/**
	 * left side width.
	 */
	private static int leftWidth;

	/**
	 * right side X.
	 */
	private static int rightX;

	/**
	 * right side width.
	 */
	private static int rightWidth;

	/**
	 * padding inside a block.
	 */
	private static int padding = 5;

	/**
	 * margin of the border around a rect.
	 */
	private static int margin = 3;

	/**
	 * left base X.
	 */
	private static int originX;

	/**
	 * left base Y.
	 */
	private static int originY;

	/**
	 * block top1 Y.
	 */
	private static int blockTop1;

	/**
	 * the block top 2.
	 */
	private static int blockTop2;

	/**
	 * the block top 3.
	 */
	private static int blockTop3;

	/**
	 * height of control item.
	 */
	private static int rowHeight;

	/**
	 * the width of arrow.
	 */
	private static int arrowWidth;

	/**
	 * height of first block.
	 */
	private static int blockHeight1;

	/**
	 * height of block 2.
	 */
	private static int blockHeight2;

	/**
	 * The swatch checker bitmap.
	 */
	private Bitmap swatchCheckerBitmap;

	/**
	 * The alpha checker bitmap.
	 */
	private Bitmap alphaCheckerBitmap;

	/**
	 * The arrow bitmap.
	 */
	private Bitmap arrowBitmap;

	/**
	 * The hue bitmap.
	 */
	private Bitmap hueBitmap;

	/**
	 * the color used as border/stroke and highlight.
	 */
	private int strokeColor = 0xFF808080;

	/**
	 * the picker background.
	 */
	private int pickerBackground = 0xFF505050;

	/**
	 * the indicator point.
	 */
	private Point indicatorPoint;

	/**
	 * Rect for previous color.
	 */
	private Rect previousRect;

	/**
	 * Rect for current color.
	 */
	private Rect previewRect;

	/**
	 * Rect for value property.
	 */
	private Rect valueRect;

	/**
	 * Rect for hue property.
	 */
	private Rect hueRect;

	/**
	 * the alpha rectangle.
	 */
	private Rect alphaRect;

	/**
	 * the preset rectangle.
	 */
	private Rect[] presetRects;

	/**
	 * The value gradient shader.
	 */
	private Shader valueGradient;

	/**
	 * hsv color values.
	 */
	private float[] hsv;

	/**
	 * the alpha value.
	 */
	private int alpha;

	/**
	 * the x point of hue indicator.
	 */
	private int hueX;

	/**
	 * the x point of alpha indicator.
	 */
	private int alphaX;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            .
	 */
	public ColorPickerView(Context context) {
		// Uses no listener and a fixed start color, so taps on the preview reach no one.
		this(context, null, 0xCCFF7744);
	}

	ColorPickerView(Context context, final ColorPickerListener listener, int color) {
		super(context);

		indicatorPoint = new Point();
		previousRect = new Rect();
		previewRect = new Rect();
		valueRect = new Rect();
		hueRect = new Rect();
		alphaRect = new Rect();
		presetRects = new Rect[] { new Rect(), new Rect(), new Rect() };
		hsv = new float[3];
		alpha = 0xFF;

		this.listener = listener;
		this.density = context.getResources().getDisplayMetrics().density;
		previousColor = color;

		presetColors = new int[] { 0x33FF0000, 0x55FFFF00, 0x9900FF00 };

		// Seven stops with red at both ends, spread evenly over the hue bar, so stops sit 60
		// degrees apart and hue 0 and 360 look the same.
		rainbowColors = new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
				0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

		swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		swatchPaint.setStyle(Paint.Style.FILL);
		// hsv is still all zero here, so the swatch paint starts as opaque black.
		swatchPaint.setColor(Color.HSVToColor(alpha, hsv));

		huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		huePaint.setStyle(Paint.Style.FILL);
		huePaint.setDither(true);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setDither(true);

		alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alphaPaint.setStyle(Paint.Style.FILL);
		alphaPaint.setDither(true);

		indicatorPaint = new Paint();
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setStrokeWidth(1);
		indicatorPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setColor(strokeColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		borderPaint.setAntiAlias(false);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(12.0f);
		textPaint.setColor(Color.BLACK);

		// Lays out at 600 x 300 px (30 x 15 cells of 20) before setColor, because updateShaders
		// reads the rect sizes.
		layout(cellWidth * scale + 0, cellHeight * scale);

		this.setColor(color);
	}

	/**
	 * clamp at given max.
	 * 
	 * @param value
	 *            .
	 * @param max
	 *            .
	 * @return .
	 */
	private float clamp(float value, float max) {
		// The lower bound is always 0; only the upper bound is given.
		if (value < 0) {
			return 0;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * round value.
	 * 
	 * @param d
	 *            .
	 * @return .
	 */
	private int round(double d) {
		return (int) Math.round(d);
	}

	/**
	 * create a checker bitmap.
	 * 
	 * @param r
	 *            .
	 * @return .
	 */
	private Bitmap createCheckerboard(final Rect r) {
		final Bitmap b = Bitmap.createBitmap(r.width(), r.height(),
				Bitmap.Config.RGB_565);
		final Canvas c = new Canvas(b);
		// Cell size is a quarter of the height, rounded up, giving four rows; e.g. height 50 gives
		// cells of 13 at y 0, 13, 26, 39.
		final int cs = (int) Math.ceil(r.height() / 4.0f);
		boolean alt = true;

		final Paint p = new Paint();

		for (int y = 0, bottom = 0 + cs; y < r.height(); y += cs) {
			alt = !alt;
			// each row starts with the opposite color of the previous row
			boolean cellAlt = alt;
			for (int right = 0 + cs, x = 0; x < r.width(); x += cs) {
				p.setColor(cellAlt ? Color.WHITE : Color.GRAY);
				c.drawRect(x, y, right, bottom, p);
				right = Math.max(right + cs, r.width());
				cellAlt = !cellAlt;
			}
			bottom = Math.max(bottom + cs, r.height());
		}

		return b;
	}

	/**
	 * convenience method to update bitmaps.
	 */
	private void updateBitmaps() {
		this.hueBitmap = createHueBitmap();
		this.alphaCheckerBitmap = createCheckerboard(alphaRect);

		this.swatchCheckerBitmap = createCheckerboard(previousRect);
		this.arrowBitmap = createArrowBitmap();
	}

	/**
	 * perform layout.
	 * 
	 * @param w
	 *            .
	 * @param h
	 *            .
	 */
	private void layout(final int w, final int h) {
		// The larger scale at which the 30 x 15 cell grid still fits both sides; e.g. 600 x 400
		// gives min(20, 26) = 20. It is at least 4, so the 3-cell rows stay taller than their
		// padding, as a size of 0 offered by a scrolling parent would otherwise give empty
		// bitmaps. These fields are static, so the values are shared by every instance.
		this.scale = Math.max(4, Math.min(w / cellWidth, h / cellHeight));
		this.padding = 5;
		this.margin = 3;

		this.originX = 0 * scale;
		this.originY = 0 * scale;
		// Left column 8 cells, gap 1, right column 21: 8 + 1 + 21 = 30 = cellWidth.
		this.leftWidth = 8 * scale;
		this.rowHeight = 3 * scale;
		this.arrowWidth = (int) (1.5 * scale);

		this.rightX = leftWidth + 1 * scale;
		this.rightWidth = 21 * scale;
		// Hue, value and alpha blocks take 3 + 9 + 3 = 15 = cellHeight.
		this.blockHeight1 = 3 * scale;
		this.blockHeight2 = 9 * scale;
		this.blockTop1 = 0;
		this.blockTop2 = this.blockTop1 + this.blockHeight1;
		this.blockTop3 = this.blockTop2 + this.blockHeight2;

		// The left column holds five rows of 3 cells each: previous, presets 1 to 3, preview.
		this.previousRect.set(originX + padding, originY + padding, leftWidth
				- padding, originY + rowHeight - padding);
		this.presetRects[0].set(originX + padding,
				(originY + rowHeight * 1 + padding), leftWidth - padding,
				(originY + rowHeight * 2 - padding));
		this.presetRects[1].set(originX + padding,
				(originY + rowHeight * 2 + padding), leftWidth - padding,
				(originY + rowHeight * 3 - padding));
		this.presetRects[2].set(originX + padding,
				(originY + rowHeight * 3 + padding), leftWidth - padding,
				(originY + rowHeight * 4 - padding));
		this.previewRect.set(originX + padding,
				(originY + rowHeight * 4 + padding), leftWidth - padding,
				(originY + rowHeight * 5 - padding));

		// All three right rects share left and width, so one x offset serves hue, value and alpha
		// touches.
		this.hueRect.set(rightX + padding, blockTop1 + padding, rightX
				+ rightWidth - padding, blockTop1 + blockHeight1 - padding);
		this.valueRect.set(rightX + padding, blockTop2 + padding, rightX
				+ rightWidth - padding, blockTop2 + blockHeight2 - padding);
		this.alphaRect.set(rightX + padding, blockTop3 + padding, rightX
				+ rightWidth - padding, blockTop3 + blockHeight1 - padding);

		this.viewWidth = cellWidth * scale;
		this.viewHeight = cellHeight * scale;

		// Bitmaps and shaders are sized from the rects, so they must be built after the rects are
		// set.
		updateBitmaps();
		updateShaders();
	}

	/**
	 * draw controls.
	 *
	 * @param c
	 *            .
	 */
	private void drawControls(final Canvas c) {
		// Labels are drawn at 16 and the size goes back to 12 afterwards.
		textPaint.setTextSize(16.0f);
		drawLabeledSwatch(c, previousRect, previousColor, "Previous");

		drawLabeledSwatch(c, previewRect, Color.HSVToColor(alpha, hsv),
				"Preview");

		for (int i = 0; i < presetRects.length; i++) {
			drawSwatch(c, presetRects[i], presetColors[i], "Preset " + (i + 1));
		}

		textPaint.setTextSize(12.0f);
	}

	/**
	 * draw border to rect.
	 * 
	 * @param c
	 *            .
	 * @param r
	 *            .
	 */
	private void drawBorder(final Canvas c, final Rect r) {
		c.drawRect(r.left - margin, r.top - margin, r.right + margin,
				r.bottom + margin, borderPaint);
	}

	/**
	 * draw swatch to control.
	 * 
	 * @param c
	 *            .
	 * @param r
	 *            .
	 * @param color
	 *            .
	 * @param label
	 *            .
	 */
	private void drawSwatch(final Canvas c, final Rect r, final int color,
			String label) {
		drawLabeledSwatch(c, r, color, label);

		// White first, so a translucent current color in the arrow area shows over white rather
		// than over the swatch.
		swatchPaint.setColor(Color.WHITE);
		c.drawRect(r.right - arrowWidth, r.top, r.right, r.bottom, swatchPaint);

		swatchPaint.setColor(Color.HSVToColor(alpha, hsv));
		c.drawRect(r.right - arrowWidth, r.top, r.right, r.bottom, swatchPaint);
		// The arrow bitmap is white except a transparent arrow notch, through which the current
		// color shows.
		c.drawBitmap(arrowBitmap, r.right - arrowWidth, r.top, null);
	}

	/**
	 * draw indicator bar to control.
	 * 
	 * @param c
	 *            .
	 * @param r
	 *            .
	 * @param x
	 *            .
	 * @param drawBlack
	 *            .
	 */
	private void drawIndicatorBar(final Canvas c, final Rect r, final int x,
			final boolean drawBlack) {
		int padd = 2;
		// A bar 4 px wide centered on x, spanning the full height of the rect.
		Rect ir = new Rect(r.left + x - padd, r.top, r.left + x + padd,
				r.bottom);
		indicatorPaint.setColor(drawBlack ? Color.BLACK : Color.WHITE);
		c.drawRect(ir, indicatorPaint);
	}

	/**
	 * draw indicator circle to control.
	 * 
	 * @param c
	 *            .
	 * @param r
	 *            .
	 * @param p
	 *            .
	 * @param drawBlack
	 *            .
	 */
	private void drawIndicatorCircle(final Canvas c, final Rect r,
			final Point p, final boolean drawBlack) {
		final int px = r.left + p.x, py = r.top + p.y, radius = 3;
		indicatorPaint.setColor(drawBlack ? Color.BLACK : Color.WHITE);
		c.drawOval(new RectF(px - radius, py - radius, px + radius, py
				+ radius), indicatorPaint);
	}

	/**
	 * returns true if r,g,b are all the same.
	 * 
	 * @param color
	 *            The color to test.
	 * 
	 * @return boolean true -&gt; input color is gray
	 */
	public static boolean isGray(int color) {
		// Alpha is ignored; only r, g and b are compared.
		final int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		return r == b && g == b;
	}

	/**
	 * create an arrow bitmap.
	 * 
	 * @return .
	 */
	private Bitmap createArrowBitmap() {
		// One bitmap serves all three presets because they share the same height.
		final int h = presetRects[0].height(), w = arrowWidth;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		Path path = new Path();
		// With no moveTo the path starts at 0,0; it outlines the full rect with a left-pointing
		// notch cut from the right edge.
		path.lineTo(w, 0);
		path.lineTo(w, h / 4);
		path.lineTo(w / 2, h / 4);
		path.lineTo(w / 8, h / 2);
		path.lineTo(w / 2, h / 4 * 3);
		path.lineTo(w, h / 4 * 3);
		path.lineTo(w, h);
		path.lineTo(0, h);
		path.lineTo(0, 0);
		c.drawPath(path, p);

		path.reset();
		path.moveTo(w, h / 4);
		path.lineTo(w / 2, h / 4);
		path.lineTo(w / 8, h / 2);
		path.lineTo(w / 2, h / 4 * 3);
		path.lineTo(w, h / 4 * 3);
		path.lineTo(w, h / 4);

		p.setColor(strokeColor);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		p.setAntiAlias(true);

		c.drawPath(path, p);

		return b;
	}

	/**
	 * draw pickers to canvas.
	 * 
	 * @param c
	 *            .
	 */
	private void drawPickers(final Canvas c) {
		c.drawBitmap(hueBitmap, hueRect.left, hueRect.top, null);
		drawBorder(c, hueRect);

		c.drawRect(valueRect, huePaint);
		c.drawRect(valueRect, valuePaint);
		drawBorder(c, valueRect);

		c.drawBitmap(alphaCheckerBitmap, alphaRect.left, alphaRect.top, null);
		c.drawRect(alphaRect, alphaPaint);
		drawBorder(c, alphaRect);

		drawIndicatorBar(c, hueRect, hueX, true);
		drawIndicatorBar(c, alphaRect, alphaX,
				hsv[2] > 0.5f || alpha < 128 ? true : false);
		drawIndicatorCircle(c, valueRect, indicatorPoint, hsv[2] > 0.5f);
	}

	/**
	 * draw labeled swatch.
	 * 
	 * @param c
	 *            .
	 * @param r
	 *            .
	 * @param color
	 *            .
	 * @param label
	 *            .
	 */
	private void drawLabeledSwatch(final Canvas c, final Rect r,
			final int color, final String label) {
		// A local array, so reading the swatch color leaves the picker's own hsv untouched.
		float[] hsv = new float[3];
		this.swatchPaint.setColor(color);

		c.drawBitmap(swatchCheckerBitmap, r.left, r.top, null);
		c.drawRect(r, swatchPaint);

		Color.colorToHSV(color, hsv);
		// true means black text is used: on bright or mostly transparent colors.
		final boolean dark = hsv[2] > 0.5 || Color.alpha(color) < 128;
		textPaint.setColor(dark ? Color.BLACK : Color.WHITE);
		c.drawText(label, r.left + 5, r.top + 16, textPaint);

		drawBorder(c, r);
	}

	/**
	 * Get the 'hue gradient' bitmap.
	 * 
	 * @return the hue bitmap
	 */
	private Bitmap createHueBitmap() {
		final Bitmap b = Bitmap.createBitmap(hueRect.width(),
				hueRect.height(), Bitmap.Config.RGB_565);
		final Canvas c = new Canvas(b);

		final GradientDrawable base = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, rainbowColors);
		base.setDither(true);
		// 10000 is the highest drawable level, so the gradient is drawn in full.
		base.setLevel(10000);
		base.setBounds(0, 0, hueRect.width(), hueRect.height());
		base.draw(c);

		return b;
	}

	/**
	 * Update the value and alpha shaders based on the current hue.
	 */
	private void updateShaders() {
		// Opaque black on the left fading to clear on the right, drawn over the hue gradient: x
		// maps to value, 0 at the left and 1 at the right.
		valueGradient = new LinearGradient(valueRect.left, 0f, valueRect.right,
				0, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
		valuePaint.setShader(valueGradient);

		updateHueShader();
		updateAlphaShader();

		// E.g. value rect 410 px wide (21 * 20 - 10): v 0.5 gives x 205; saturation 1 gives y 0,
		// the top edge.
		indicatorPoint.x = (int) (hsv[2] * valueRect.width());
		indicatorPoint.y = valueRect.height() - (int) (hsv[1] * valueRect.height());

		// E.g. hue 180 on a 410 px bar gives x 205.
		hueX = (int) ((hsv[0] / 360f) * hueRect.width());

		// E.g. alpha 0xCC (204) on 410 px gives 204 / 255 * 410 = 328.
		alphaX = (int) (alpha / (float) 0xFF * alphaRect.width());
	}

	private void updateHueShader() {
		// Full saturation and value, so the top edge shows the pure hue whatever the current S and
		// V; it fades to white at the bottom.
		final float[] hsv2 = { this.hsv[0], 1, 1 };
		final int c = Color.HSVToColor(hsv2);
		final LinearGradient s = new LinearGradient(0, valueRect.top, 0,
				valueRect.bottom, c, 0xFFFFFFFF, Shader.TileMode.CLAMP);
		huePaint.setShader(s);
	}

	private void updateAlphaShader() {
		// Runs from a fully transparent to a fully opaque version of the current color.
		final LinearGradient s = new LinearGradient(alphaRect.left, 0,
				alphaRect.right, 0, Color.HSVToColor(0x00, this.hsv),
				Color.HSVToColor(0xFF, this.hsv), Shader.TileMode.CLAMP);
		alphaPaint.setShader(s);
	}

	private void setColor(int color) {
		Color.colorToHSV(color, this.hsv);
		// For colors with equal r, g and b the saturation is forced to exactly 0.
		if (isGray(color))
			this.hsv[1] = 0f;

		alpha = Color.alpha(color);

		updateShaders();
		invalidate();
	}

	/**
	 * Built from hsv and alpha on each call.
	 */
	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	/**
	 * Returns the internal array itself, so changes by the caller change the shown presets.
	 */
	public int[] getPresetColors() {
		return presetColors;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawControls(canvas);
		drawPickers(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Layout is recomputed from the offered sizes whatever the mode; the view takes the grid
		// size in whole cells, e.g. 650 x 320 gives scale 21 and 630 x 315.
		layout(widthSize, heightSize);

		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean valueTouched = false;
		boolean hueTouched = false;
		boolean alphaTouched = false;

		float x = event.getX();
		float y = event.getY();

		// A local that hides the field: x relative to the right rects, clamped to 0..width, used
		// for value, hue and alpha alike.
		float hueX = clamp(round(x - hueRect.left), hueRect.width());
		float valueY = clamp(round(y - valueRect.top), valueRect.height());

		final boolean previousTouched = previousRect.contains(round(x), round(y));
		final boolean previewTouched = previewRect.contains(round(x), round(y));
		final boolean pres1Touched = presetRects[0].contains(round(x),
				round(y));
		final boolean pres2Touched = presetRects[1].contains(round(x),
				round(y));
		final boolean pres3Touched = presetRects[2].contains(round(x),
				round(y));
		// Checks x only against preset 0; all presets share left and right, and the row is
		// confirmed by the matching presN test.
		final boolean presetArrowTouched = x > presetRects[0].right
				- arrowWidth && x < presetRects[0].right;
		valueTouched = valueRect.contains(round(x), round(y));
		hueTouched = hueRect.contains(round(x), round(y));
		alphaTouched = alphaRect.contains(round(x), round(y));

		switch (event.getAction()) {
		// Target codes: 10 previous, 11 preview, 20 to 22 presets, 40 value, 41 hue, 42 alpha.
		// Checks run in this order, so the first matching rect wins.
		case MotionEvent.ACTION_DOWN:

			if (previousTouched) {
				touchTarget = 10;
			} else if (previewTouched) {
				touchTarget = 11;
			} else if (valueTouched) {
				touchTarget = 40;
			} else if (hueTouched) {
				touchTarget = 41;
			} else if (alphaTouched) {
				touchTarget = 42;
			} else if (pres1Touched) {
				touchTarget = 20;
			} else if (pres2Touched) {
				touchTarget = 21;
			} else if (pres3Touched) {
				touchTarget = 22;
			} else {
				touchTarget = -1;
			}
			// a touch down on a picker already moves its indicator
			break;

		case MotionEvent.ACTION_UP:

			// An action fires only if the finger lifts inside the same rect it went down in.
			if (touchTarget == 10 && previousTouched) {
				// set current color to previous color
				setColor(previousColor);

			} else if (touchTarget == 20 && pres1Touched) {
				if (presetArrowTouched) {
					presetColors[0] = Color.HSVToColor(alpha, hsv);
					invalidate();
				} else {
					setColor(presetColors[0]);
				}
			} else if (touchTarget == 21 && pres2Touched) {
				if (presetArrowTouched) {
					presetColors[1] = Color.HSVToColor(alpha, hsv);
					invalidate();
				} else {
					setColor(presetColors[1]);
				}
			} else if (touchTarget == 22 && pres3Touched) {
				if (presetArrowTouched) {
					presetColors[2] = Color.HSVToColor(alpha, hsv);
					invalidate();
				} else {
					setColor(presetColors[2]);
				}
			} else if (touchTarget == 11 && previewTouched) {
				if (listener != null) {
					listener.onColorSelected(Color.HSVToColor(alpha, hsv));
				}
				invalidate();
			}
			// Reset on every up, so moves without a new down change nothing.
			touchTarget = -1;
			return true;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			// Other actions are consumed and leave touchTarget as it is.
			return true;

		}

		if (touchTarget == 40) {
			// Redraws only when the indicator actually moves.
			if (this.indicatorPoint.y != valueY
					|| this.indicatorPoint.x != hueX) {
				this.indicatorPoint.y = (int) valueY;
				this.indicatorPoint.x = (int) hueX;

				// Top edge gives saturation 1; e.g. height 170 and y 85 give 0.5.
				hsv[1] = (this.valueRect.height() - this.indicatorPoint.y)
						/ (float) this.valueRect.height();
				hsv[2] = this.indicatorPoint.x / (float) this.valueRect.width();

				// Only the alpha gradient depends on S and V; the hue shader uses hue alone.
				updateAlphaShader();
				invalidate();
			}
		} else if (touchTarget == 41) {
			if (this.hueX != hueX) {
				this.hueX = (int) hueX;
				// E.g. x 205 on a 410 px bar gives 180 degrees.
				final float h = (hueX / (float) hueRect.width()) * 360.0f;
				hsv[0] = h;
				updateHueShader();
				updateAlphaShader();
				invalidate();
			}

		} else if (touchTarget == 42) {
			// Alpha changes neither gradient, so no shader is rebuilt.
			if (this.alphaX != hueX) {
				this.alphaX = (int) hueX;
				// Truncated: x 410 gives 255, x 205 gives 127.
				final int a = (int) ((this.alphaX / (float) this.alphaRect
						.width()) * 0xFF);
				this.alpha = a;
				invalidate();
			}
		}

		return true;
	}

	/**
	 * set current color.
	 * 
	 * @param color
	 *            .
	 */
	public void setCurrentColor(int color) {
		setColor(color);
	}

	/**
	 * set the preset colors; missing entries become -1.
	 * 
	 * @param array
	 *            .
	 */
	public void setPresetColors(int[] array) {
		// Always fills exactly three slots; extra entries are ignored, and -1 is opaque white.
		for (int i = 0; i < 3; i++) {
			if(i < array.length){
				this.presetColors[i] = array[i];
			}else{
				this.presetColors[i] = -1;
			}
		}
	}

	/**
	 * set previous color.
	 * 
	 * @param color
	 *            .
	 */
	public void setPreviousColor(int color) {
		// Changes only the "Previous" swatch, not the current color.
		previousColor = color;
		invalidate();
	}
}
